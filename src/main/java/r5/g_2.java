/*
 * Config part of the two-part factory product.
 */
package r5;

public interface g_2 {
}
