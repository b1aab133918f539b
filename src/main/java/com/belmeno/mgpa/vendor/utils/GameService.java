package com.belmeno.mgpa.vendor.utils;

/** A vendor game service connection (COSA). */
public abstract class GameService {
    public abstract String getSdkVersion();

    public abstract String getCurrentPackage();

    public abstract String queryCosaInfo(String request);

    public abstract void pushGameInfo(String gameInfoJson);

    public abstract void setCallback(OIfaceCallback callback);
}
