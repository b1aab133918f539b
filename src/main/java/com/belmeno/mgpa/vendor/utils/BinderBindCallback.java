package com.belmeno.mgpa.vendor.utils;

/** Called once the standard vendor binder service is connected. */
public interface BinderBindCallback {
    void bindCallBack();
}
