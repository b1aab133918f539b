package player;

import java.util.HashMap;

/** Active loaders by key. */
public final class LoaderRegistry {
    public final HashMap<Object, LoaderRef> activeLoaders = new HashMap<>();
}
