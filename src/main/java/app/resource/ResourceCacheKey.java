package app.resource;

import app.imageload.CacheKey;
import app.imageload.Options;
import app.imageload.Transformation;
import app.rtsp.dispatch.ArrayPool;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Objects;

/**
 * Disk cache key of a decoded, transformed resource: source key, signature, size, transformation,
 * resource class and options all go into the digest.
 */
public final class ResourceCacheKey implements CacheKey, Key {
    private final ArrayPool arrayPool;
    private final CacheKey sourceKey;
    private final CacheKey signature;
    private final int width;
    private final int height;
    private final Transformation transformation;
    private final Class<?> resourceClass;
    private final Options options;

    public ResourceCacheKey(ArrayPool arrayPool, CacheKey sourceKey, CacheKey signature, int width, int height,
            Transformation transformation, Class<?> resourceClass, Options options) {
        this.arrayPool = arrayPool;
        this.sourceKey = sourceKey;
        this.signature = signature;
        this.width = width;
        this.height = height;
        this.transformation = transformation;
        this.resourceClass = resourceClass;
        this.options = options;
    }

    @Override
    public void updateDigest(MessageDigest md) {
        byte[] dimensions = arrayPool.get(8);
        ByteBuffer.wrap(dimensions).putInt(width).putInt(height);
        signature.updateDigest(md);
        sourceKey.updateDigest(md);
        md.update(dimensions, 0, 8);
        if (transformation != null) transformation.updateDigest(md);
        options.updateDigest(md);
        md.update(resourceClass.getName().getBytes(CacheKey.CHARSET));
        arrayPool.put(dimensions);
    }

    /** The same digest, for Glide's disk cache. */
    @Override
    public void updateDiskCacheKey(MessageDigest md) {
        updateDigest(md);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ResourceCacheKey)) return false;
        ResourceCacheKey k = (ResourceCacheKey) o;
        return width == k.width && height == k.height && sourceKey.equals(k.sourceKey) && signature.equals(k.signature)
                && Objects.equals(transformation, k.transformation) && resourceClass.equals(k.resourceClass)
                && options.equals(k.options);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceKey, signature, width, height, transformation, resourceClass, options);
    }
}
