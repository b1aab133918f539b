/*
 * Supplies a fresh instance on each call.
 */
package app.supply;

public interface InstanceSupplier {
    Object get();
}
