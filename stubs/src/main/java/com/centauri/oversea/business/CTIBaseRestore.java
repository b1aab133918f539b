/*
 * Stand-in for the Centauri SDK's purchase restore: i() loads the cached orders (none here, nothing
 * was paid), h() finishes by reporting the outcome through callbackOut.
 */
package com.centauri.oversea.business;

import android.content.Context;

import java.util.ArrayList;

public class CTIBaseRestore {
    public final ArrayList<String> pendingOrders = new ArrayList<>();
    public Context context;
    public int resultCode = Integer.MIN_VALUE;
    public String resultMessage;

    public static void i(CTIBaseRestore restore, Context context) {
        restore.context = context;
        restore.pendingOrders.clear();
    }

    public static void h(CTIBaseRestore restore, Context context) {
        restore.callbackOut(0, restore.pendingOrders.isEmpty() ? "no purchase to restore" : "");
    }

    public void callbackOut(int code, String message) {
        resultCode = code;
        resultMessage = message;
    }
}
