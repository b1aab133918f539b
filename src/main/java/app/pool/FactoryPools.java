/*
 * Builds thread-safe pools.
 */
package app.pool;

import app.corepool.CreationConfig;
import app.factory.ResourceFactory;

public final class FactoryPools {
    private FactoryPools() {
    }

    public static CreationConfig create(int size, ResourceFactory factory) {
        return new CreationConfig(new SynchronizedPool<>(size));
    }
}
