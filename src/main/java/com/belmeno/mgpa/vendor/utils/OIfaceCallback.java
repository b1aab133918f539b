package com.belmeno.mgpa.vendor.utils;

/** JSON notices from OPPO's oiface / COSA game services. */
public interface OIfaceCallback {
    void onCallback(String content);
}
