/*
 * TBS core load state: d() tells whether an X5 core has been loaded into this process; this
 * build ships no X5 core, so none ever is.
 */
package com.tencent.smtt.sdk;

public final class c1_2 {
    private static final c1_2 instance = new c1_2();

    public static c1_2 a() {
        return instance;
    }

    public boolean d() {
        return false;
    }
}
