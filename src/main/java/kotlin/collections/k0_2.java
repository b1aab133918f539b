/*
 * The app's renamed copy of kotlin's mapOf(vararg pairs), kept under the stdlib package it was
 * built into.
 */
package kotlin.collections;

import java.util.Map;

import kotlin.Pair;

public final class k0_2 {
    private k0_2() {}

    @SafeVarargs
    public static <K, V> Map<K, V> f(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.mapOf(pairs);
    }
}
