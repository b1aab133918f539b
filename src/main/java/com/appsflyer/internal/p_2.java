/*
 * Result helpers: w() rethrows the failure a Kotlin Result carries.
 */
package com.appsflyer.internal;

import kotlin.ResultKt;

public final class p_2 {
    private p_2() {
    }

    public static void w(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
