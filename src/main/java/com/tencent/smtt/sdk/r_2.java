package com.tencent.smtt.sdk;

/** The view whose attachment starts the core init (n0_2 mode 1). */
public final class r_2 {
    public final android.view.View b;

    public r_2(android.view.View view) {
        this.b = view;
    }
}
