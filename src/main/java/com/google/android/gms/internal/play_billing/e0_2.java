/*
 * One node of a to-string helper's value chain: value a, next node b.
 */
package com.google.android.gms.internal.play_billing;

public final class e0_2 {
    public Object a;
    public e0_2 b;
}
