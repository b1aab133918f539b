/*
 * Creates the LockedResource wrappers that LockedResource.POOL hands out.
 */
package app.factory;

import app.resource.LockedResource;

public final class ResourceFactory {
    public Object create() {
        return new LockedResource();
    }
}
