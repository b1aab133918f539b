package registry;

import java.util.HashMap;
import java.util.Map;

/** Primitive wrappers by primitive class. */
public final class PrimitiveRegistry {
    public final Map<Class<?>, PrimitiveWrapper> wrapperMap = new HashMap<>();
}
