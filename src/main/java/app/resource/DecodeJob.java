package app.resource;

import app.imageload.CacheKey;

import com.bumptech.glide.load.data.DataFetcher;

/** Told by a generator when its fetch gave data or failed, with the data source (an int) and the key tried. */
public interface DecodeJob {
    void onDataFetcherReady(CacheKey sourceKey, Object data, DataFetcher fetcher, int dataSource, CacheKey attemptedKey);

    void onDataFetcherFailed(CacheKey attemptedKey, Exception e, DataFetcher fetcher, int dataSource);
}
