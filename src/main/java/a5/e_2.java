/*
 * A source part of the factory product.
 */
package a5;

public interface e_2 {
}
