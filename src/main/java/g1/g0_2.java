/*
 * Shared header split state.
 */
package g1;

public final class g0_2 {
    public static final Object a = new Object();
}
