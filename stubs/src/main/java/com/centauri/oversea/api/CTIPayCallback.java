// Stand-in for the Centauri oversea payment SDK (com.centauri.oversea.api): the result of init, pay and reProvide.
package com.centauri.oversea.api;

public interface CTIPayCallback {
    void onCallback(int code, String msg);
}
