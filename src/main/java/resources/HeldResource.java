/*
 * A loaded resource that can be read while it is held.
 */
package resources;

public interface HeldResource<T> {
    T get();
}
