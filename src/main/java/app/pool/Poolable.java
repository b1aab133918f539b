/*
 * An object kept in a FactoryPools pool; the pool marks its verifier on acquire and release.
 */
package app.pool;

public interface Poolable {
    StateVerifier getLock();
}
