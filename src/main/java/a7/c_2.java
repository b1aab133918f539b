/*
 * Holder of the context (a) an instance is built from.
 */
package a7;

public final class c_2 {
    public Object a;
}
