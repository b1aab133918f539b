/*
 * A video output: its renderer (e) and the sync (d) its flush runs under (DispatchTask kind 8).
 */
package com.pelronix.embedded.Native;

public final class h_2 {
    public Object d;
    public Object e;
}
