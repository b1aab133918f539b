// Stand-in for the Midas pay SDK entry (com.tencent.midas.api): the application context it was initialised with.
package com.tencent.midas.api;

import android.content.Context;

public final class APMidasPayAPI {
    public static Context fromApplicationContext;

    private APMidasPayAPI() {
    }
}
