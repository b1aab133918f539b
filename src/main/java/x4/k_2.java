/*
 * A component of the seven-part factory product.
 */
package x4;

public interface k_2 {
}
