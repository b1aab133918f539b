package com.dravovik.crashsight.crashreport.crash;

import android.graphics.Typeface;

import fontui.FontCallback;

/** Runnable by kind; kind 9 hands a retrieved typeface to a font callback. */
public final class g_2 implements Runnable {
    private final Object a;
    private final Object b;
    private final int kind;

    public g_2(Object a, Object b, int kind, boolean flag) {
        this.a = a;
        this.b = b;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 9) ((FontCallback) a).onTypefaceRetrieved((Typeface) b);
    }
}
