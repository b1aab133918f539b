/* The app's own renamed extension registry: the messages here have no extensions, so a() is the empty one. */
package com.google.crypto.tink.shaded.protobuf;

public final class n_2 {
    private static final n_2 EMPTY = new n_2();

    private n_2() {
    }

    public static n_2 a() {
        return EMPTY;
    }
}
