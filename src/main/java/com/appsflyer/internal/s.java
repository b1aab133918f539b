/*
 * The app's own posted task (a renamed class in an outside package), chosen by kind. Kind 2 is the
 * MSDK LBS query's timeout: it answers the pending query with null.
 */
package com.appsflyer.internal;

import app.bridge.MsdkLbsHelper;

public final class s implements Runnable {
    private final int kind;

    public s(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        MsdkLbsHelper.deliverResult(null);
    }
}
