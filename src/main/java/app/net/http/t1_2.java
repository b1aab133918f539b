/*
 * Pair of components (c, d) a factory builds its product from.
 */
package app.net.http;

public final class t1_2 {
    public Object c;
    public Object d;
}
