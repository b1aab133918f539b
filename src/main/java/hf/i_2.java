/*
 * Marker standing for null inside atomic holders.
 */
package hf;

public final class i_2 {
    public static final Object a = new Object();
}
