package app.resource;

import com.bumptech.glide.load.engine.cache.DiskCache;

/** Gives the disk cache that decoded resources are looked up in. */
public interface DiskCacheProvider {
    DiskCache getDiskCache();
}
