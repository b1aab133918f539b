package support;

import registry.PrimitiveRegistry;
import registry.PrimitiveWrapper;

/** Hands a wrapper the registry it builds the keyset's primitives from. */
public final class PrimitiveFactory {
    public final int kind;
    public final PrimitiveRegistry registry;
    public final PrimitiveWrapper wrapper;

    public PrimitiveFactory(int kind, PrimitiveRegistry registry, PrimitiveWrapper wrapper) {
        this.kind = kind;
        this.registry = registry;
        this.wrapper = wrapper;
    }
}
