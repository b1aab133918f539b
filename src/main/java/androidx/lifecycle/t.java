/*
 * An object with a lifecycle (owner role).
 */
package androidx.lifecycle;

public interface t {
    Lifecycle getLifecycle();
}
