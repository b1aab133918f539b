/*
 * The app's renamed copy of kotlin's listOf(vararg elements), kept under the stdlib package it was
 * built into.
 */
package kotlin.collections;

import java.util.List;

public final class s {
    private s() {}

    @SafeVarargs
    public static <T> List<T> e(T... elements) {
        return CollectionsKt.listOf(elements);
    }
}
