/*
 * Reference to the detect service a task reports to.
 */
package app.network.util;

public final class ServiceRef {
    public final Object service;

    public ServiceRef(Object service) {
        this.service = service;
    }
}
