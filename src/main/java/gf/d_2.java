/*
 * A flow of values.
 */
package gf;

public interface d_2 extends kotlinx.coroutines.flow.Flow<Object> {
}
