/* Lock shared by the resource loading helpers. */
package resources;

public final class ResourceLocks {
    public static final Object lock = new Object();

    private ResourceLocks() {
    }
}
