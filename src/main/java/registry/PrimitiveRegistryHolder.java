package registry;

import java.util.concurrent.atomic.AtomicReference;

/** The global primitive registry. */
public final class PrimitiveRegistryHolder {
    public static final PrimitiveRegistryHolder globalInstance = new PrimitiveRegistryHolder();
    public final AtomicReference<PrimitiveRegistry> registryRef = new AtomicReference<>(new PrimitiveRegistry());
}
