package app.modelload;

import app.imageload.CacheKey;

import com.bumptech.glide.load.data.DataFetcher;

/** What a model loader gives for one model: the source's cache key and the fetcher of its data. */
public final class LoadData {
    public final CacheKey sourceKey;
    public final DataFetcher fetcher;

    public LoadData(CacheKey sourceKey, DataFetcher fetcher) {
        this.sourceKey = sourceKey;
        this.fetcher = fetcher;
    }
}
