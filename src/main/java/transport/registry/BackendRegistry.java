/*
 * Creates transport backends by name on first request and caches them. getBackend checks the cache
 * first. On a miss it gets a factory from the BackendFactoryLoader built on the Context, and
 * builds a BackendCreationContext from the three CreationConfig components plus the name. It then
 * stores the result so later calls return the same instance. The method is synchronized, so two
 * threads asking for one name through it never both create a backend.
 */
package transport.registry;

import android.content.Context;

import com.google.android.datatransport.cct.CctBackendFactory;

import java.util.HashMap;

import backends.BackendFactoryLoader;
import clock.Clock;
import settings.CreationConfig;

public final class BackendRegistry {
    public final BackendFactoryLoader factoryProvider;
    public final CreationConfig creationConfig;
    // Backends created so far, keyed by backend name.
    public final HashMap backendCache = new HashMap();

    public BackendRegistry(Context context, CreationConfig config) {
        BackendFactoryLoader provider = new BackendFactoryLoader(context);
        factoryProvider = provider;
        creationConfig = config;
    }

    /**
     * Returns the cached backend for the name, or creates it from its factory.
     * Returns null when no factory is known for the name.
     */
    public final synchronized TransportBackend getBackend(String backendName) {
        if (backendCache.containsKey(backendName)) {
            return (TransportBackend) backendCache.get(backendName);
        }
        CctBackendFactory factory = factoryProvider.getFactory(backendName);
        // A missing factory is not cached, so each call for an unknown name repeats the factory
        // lookup and returns null again.
        if (factory == null) {
            return null;
        }
        CreationConfig config = creationConfig;
        TransportBackend backend = factory.create(
                new BackendCreationContext(
                        (Context) config.first,
                        (Clock) config.second,
                        (Clock) config.third,
                        backendName
                )
        );
        backendCache.put(backendName, backend);
        return backend;
    }

}
