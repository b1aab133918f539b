package app.resource;

import app.imageload.CacheKey;
import app.imageload.Options;
import app.imageload.Transformation;
import app.modelload.LoadData;
import app.modelload.ModelLoader;

import com.bumptech.glide.Priority;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One load's request (model, size, classes, options) and the lookups the generators make for it. */
public final class DecodeHelper {
    public final GlideContext glideContext;
    public final Object model;
    public final CacheKey signature;
    public final int width;
    public final int height;
    public final Class<?> resourceClass;
    public final Class<?> transcodeClass;
    public final Priority priority;
    public final Options options;
    public final DiskCacheProvider diskCacheProvider;
    private final Map<Class<?>, Transformation> transformations;

    public DecodeHelper(GlideContext glideContext, Object model, CacheKey signature, int width, int height,
            Class<?> resourceClass, Class<?> transcodeClass, Priority priority, Options options,
            Map<Class<?>, Transformation> transformations, DiskCacheProvider diskCacheProvider) {
        this.glideContext = glideContext;
        this.model = model;
        this.signature = signature;
        this.width = width;
        this.height = height;
        this.resourceClass = resourceClass;
        this.transcodeClass = transcodeClass;
        this.priority = priority;
        this.options = options;
        this.transformations = transformations;
        this.diskCacheProvider = diskCacheProvider;
    }

    /** Source keys of the model's load data, each once. */
    public List<CacheKey> getCacheKeys() {
        List<CacheKey> keys = new ArrayList<>();
        for (ModelLoader loader : glideContext.getRegistry().f(model)) {
            LoadData data = loader.buildLoadData(model, width, height, options);
            if (data != null && !keys.contains(data.sourceKey)) keys.add(data.sourceKey);
        }
        return keys;
    }

    /** The resource classes this data class decodes to and that transcode to the target, or null if none. */
    public List<Class<?>> hasLoadPath(Class<?> dataClass) {
        com.bumptech.glide.h_2 registry = glideContext.getRegistry();
        List<Class<?>> paths = new ArrayList<>();
        for (Object c : registry.c.findImplementations(dataClass, resourceClass)) {
            if (!registry.f.i((Class<?>) c, transcodeClass).isEmpty()) paths.add((Class<?>) c);
        }
        return paths.isEmpty() ? null : paths;
    }

    /** The transformation for a resource class (or one of its supertypes), or null for none. */
    public Transformation getTransformation(Class<?> resourceClass) {
        Transformation t = transformations.get(resourceClass);
        if (t != null) return t;
        for (Map.Entry<Class<?>, Transformation> e : transformations.entrySet()) {
            if (e.getKey().isAssignableFrom(resourceClass)) return e.getValue();
        }
        return null;
    }
}
