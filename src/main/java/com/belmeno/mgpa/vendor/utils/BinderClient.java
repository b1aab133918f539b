/*
 * Binds the standard vendor binder service of the given version (intent action
 * com.belmeno.mgpa.vendor.STANDARD_BINDER_V1 or _V2) and tells the bridge when it is connected.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

public final class BinderClient {
    public final int version;
    public volatile StandardBinderService service;
    /** 0 supported, 1 auth failed, -1 not supported (or not bound). */
    public volatile int supportState = -1;

    public BinderClient(int version) {
        this.version = version;
    }

    public void bind(Context context, BinderBindCallback callback) {
        Intent intent = new Intent("com.belmeno.mgpa.vendor.STANDARD_BINDER_V" + version);
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
        if (found == null || found.isEmpty()) {
            LogUtil.debug("standard binder v%d service not found.", version);
            return;
        }
        intent.setComponent(new ComponentName(found.get(0).serviceInfo.packageName, found.get(0).serviceInfo.name));
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = new StandardBinderService(binder);
                callback.bindCallBack();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
                supportState = -1;
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
