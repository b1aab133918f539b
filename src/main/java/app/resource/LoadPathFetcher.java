/*
 * Looks for an already transformed and cached resource on disk and starts loading it. Each
 * startNext call walks (source key, resource class) pairs, builds a ResourceCacheKey for each pair
 * and checks the disk cache. On a hit, it tries the model loaders registered for that cached file
 * until one starts a fetch, with this object as the fetch callback. The index fields persist
 * between calls, so a later startNext resumes after the last pair or loader tried. Success and
 * failure are forwarded to DecodeJob together with the cache key that matched.
 */
package app.resource;

import app.classkey.MultiClassKey;
import app.imageload.CacheKey;
import app.imageload.Transformation;
import app.keyset.KeysetWrapper;
import app.modelload.LoadData;
import app.modelload.ModelLoader;
import app.modelload.ModelLoaderRegistry;
import com.bumptech.glide.load.data.DataFetcher;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public final class LoadPathFetcher implements DataFetcherGenerator, DataFetcher.DataCallback {

    public final DecodeHelper context;
    public final DecodeJob callback;
    /**
     * Starts at -1 so the first increment in startNext selects resource class 0.
     */
    public int pathIndex = -1;
    /**
     * Index into the cache keys; it advances each time pathIndex passes the last registered
     * resource class.
     */
    public int sourceIndex;
    /**
     * Model loaders for the current cache file; loadPathIndex is the next one to try, so a later
     * call continues with the remaining loaders.
     */
    public List loadPaths;
    public int loadPathIndex;

    /**
     * Read by cancel without locking; volatile makes that read see the latest load started here.
     */
    public volatile LoadData currentLoad;
    /**
     * Disk cache key of the current lookup; it is reported as the key on both success and failure.
     */
    public ResourceCacheKey request;
    public File cacheFile;
    public CacheKey currentKey;

    public LoadPathFetcher(DecodeHelper context, DecodeJob callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public boolean startNext() {
        List<CacheKey> cacheKeys = context.getCacheKeys();
        if (cacheKeys.isEmpty()) {
            return false;
        }

        DecodeHelper helper = context;
        com.bumptech.glide.h_2 registry = helper.glideContext.getRegistry();

        Class<?> modelClass = helper.model.getClass();
        Class<?> resourceClass = helper.resourceClass;
        Class<?> transcodeClass = helper.transcodeClass;

        // Reuse the pooled lookup key if one is available.
        KeysetWrapper keysetWrapper = registry.h;
        // The key is taken out of the shared slot while it is mutated, so a concurrent caller
        // finds null and builds its own key instead of changing this one.
        MultiClassKey key = (MultiClassKey) ((AtomicReference) keysetWrapper.data).getAndSet(null);
        if (key == null) {
            key = new MultiClassKey(modelClass, resourceClass, transcodeClass);
        } else {
            key.modelClass = modelClass;
            key.resourceClass = resourceClass;
            key.transcodeClass = transcodeClass;
        }

        List<Class<?>> registeredResourceClasses;
        synchronized (keysetWrapper.extra) {
            registeredResourceClasses = (List<Class<?>>) ((Map) keysetWrapper.extra).get(key);
        }
        // The pooled key goes back for reuse once the lookup is done. The map entry at the put
        // below uses a fresh key, because this instance will be mutated by later calls.
        ((AtomicReference) keysetWrapper.data).set(key);

        if (registeredResourceClasses == null) {
            registeredResourceClasses = new ArrayList();
            ModelLoaderRegistry modelLoaderRegistry = registry.a;
            List dataClasses;
            synchronized (modelLoaderRegistry) {
                dataClasses = modelLoaderRegistry.multiModelLoaderFactory.getDataClasses(modelClass);
            }
            for (Object dataClassItem : dataClasses) {
                Class<?> dataClass = (Class<?>) dataClassItem;
                // A resource class is kept only if registry.f.i for it and the transcode class is
                // non-empty, and only once, even when several data classes yield it.
                for (Object resourceClassItem : registry.c.findImplementations(dataClass, resourceClass)) {
                    Class<?> registeredResourceClass = (Class<?>) resourceClassItem;
                    if (!registry.f.i(registeredResourceClass, transcodeClass).isEmpty()
                            && !registeredResourceClasses.contains(registeredResourceClass)) {
                        registeredResourceClasses.add(registeredResourceClass);
                    }
                }
            }

            // The list is shared through the map with every later caller, so it is made read-only
            // before being stored.
            registeredResourceClasses = Collections.unmodifiableList(registeredResourceClasses);
            synchronized (keysetWrapper.extra) {
                ((Map) keysetWrapper.extra).put(new MultiClassKey(modelClass, resourceClass, transcodeClass), registeredResourceClasses);
            }
        }

        // With no resource classes, a File transcode target just reports no fetch; any other
        // target throws.
        if (registeredResourceClasses.isEmpty()) {
            if (!File.class.equals(helper.transcodeClass)) {

                throw new IllegalStateException(
                        "Failed to find any load path from " + helper.model.getClass() + " to " + helper.transcodeClass);

            }

            return false;
        }

        while (true) {
            // Unfinished loaders for the current cache file are tried before moving on to the next
            // pair.
            if (loadPaths != null && loadPathIndex < loadPaths.size()) {
                currentLoad = null;
                boolean started = false;
                // loadPathIndex advances even past loaders that produce nothing, so none is tried
                // twice for the same file.
                while (!started && loadPathIndex < loadPaths.size()) {
                    ModelLoader modelLoader = (ModelLoader) loadPaths.get(loadPathIndex++);
                    currentLoad = modelLoader.buildLoadData(cacheFile, helper.width, helper.height, helper.options);
                    // A loader counts only if it built load data and hasLoadPath for its fetcher's
                    // data class is not null; that fetch then starts with this object as its
                    // callback.
                    if (currentLoad != null && helper.hasLoadPath(currentLoad.fetcher.getDataClass()) != null) {
                        started = true;
                        currentLoad.fetcher.loadData(helper.priority, this);
                    }
                }
                // If every remaining loader failed, false is returned; the next call finds the
                // loaders exhausted and advances to the next pair.
                return started;
            }

            // With 2 resource classes and 2 cache keys, the pairs visited are (key 0, class 0),
            // (key 0, class 1), (key 1, class 0), (key 1, class 1); then sourceIndex reaches 2 and
            // false is returned.
            pathIndex++;
            if (pathIndex >= registeredResourceClasses.size()) {
                sourceIndex++;
                if (sourceIndex >= cacheKeys.size()) {
                    return false;
                }

                pathIndex = 0;
            }

            CacheKey sourceId = cacheKeys.get(sourceIndex);
            Class<?> resourceClass2 = registeredResourceClasses.get(pathIndex);
            Transformation transformation = helper.getTransformation(resourceClass2);
            // The key includes the transformation, size, signature and options, so each variant of
            // the same source is a separate disk entry.
            request = new ResourceCacheKey(helper.glideContext.arrayPool, sourceId, helper.signature, helper.width,
                    helper.height, transformation, resourceClass2, helper.options);
            cacheFile = helper.diskCacheProvider.getDiskCache().get(request);
            // On a miss, the loop simply moves to the next pair; on a hit, the source key is
            // remembered for onDataReady and loaders for the file are fetched.
            if (cacheFile != null) {
                currentKey = sourceId;
                loadPaths = helper.glideContext.getRegistry().f(cacheFile);
                loadPathIndex = 0;
            }
        }
    }

    @Override
    public void onDataReady(Object data) {
        // Hands over the matched source key, the data and the fetcher, with the disk cache key as
        // the extra key.
        callback.onDataFetcherReady(currentKey, data, currentLoad.fetcher, 4, request);
    }

    @Override
    public void onLoadFailed(Exception e) {
        callback.onDataFetcherFailed(request, e, currentLoad.fetcher, 4);
    }

    @Override
    public void cancel() {
        // The volatile field is read once, so the null check and the cancel call act on the same
        // load.
        LoadData loadData = currentLoad;
        if (loadData != null) {
            loadData.fetcher.cancel();
        }
    }
}
