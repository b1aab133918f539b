package app.resource;

import app.rtsp.dispatch.ArrayPool;

/** What the decode chain shares: the component registry and the byte-array pool. */
public final class GlideContext {
    public final ArrayPool arrayPool;
    private final com.bumptech.glide.h_2 registry;

    public GlideContext(com.bumptech.glide.h_2 registry, ArrayPool arrayPool) {
        this.registry = registry;
        this.arrayPool = arrayPool;
    }

    public com.bumptech.glide.h_2 getRegistry() {
        return registry;
    }
}
