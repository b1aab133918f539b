// Stand-in for the Centauri oversea payment SDK (com.centauri.oversea.newapi): the newer API front, sharing the pay API's state.
package com.centauri.oversea.newapi;

import android.content.Context;

import com.centauri.oversea.api.CTIPayAPI;

public class CTIPayNewAPI {
    private static final CTIPayNewAPI INSTANCE = new CTIPayNewAPI();

    public static CTIPayNewAPI singleton() {
        return INSTANCE;
    }

    public Context getApplicationContext() {
        return CTIPayAPI.singleton().getApplicationContext();
    }
}
