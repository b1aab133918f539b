/*
 * The factory LockedResource.POOL is built with.
 */
package app.factory;

public final class ResourceFactory {
}
