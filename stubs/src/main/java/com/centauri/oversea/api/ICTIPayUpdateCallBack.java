// Stand-in for the Centauri oversea payment SDK (com.centauri.oversea.api): the older init/reProvide callback.
package com.centauri.oversea.api;

public interface ICTIPayUpdateCallBack {
    void onUpdate(int code, String msg);
}
