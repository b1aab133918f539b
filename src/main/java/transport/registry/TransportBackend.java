/*
 * A backend that delivers transport events to one destination, made by a backend factory.
 */
package transport.registry;

public interface TransportBackend {
}
