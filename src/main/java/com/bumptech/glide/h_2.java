/*
 * The app's own renamed Glide registry: h caches the resource classes found per (model, resource,
 * transcode) classes, a holds the model loaders, c the decoders (data class to resource class),
 * f the transcoders; f(model) gives the loaders that take a model.
 */
package com.bumptech.glide;

import app.core.VariantHolder;
import app.keyset.KeysetWrapper;
import app.modelload.ModelLoader;
import app.modelload.ModelLoaderRegistry;

import java.util.ArrayList;
import java.util.List;

public final class h_2 {
    public final KeysetWrapper h = new KeysetWrapper(20);
    public final ModelLoaderRegistry a = new ModelLoaderRegistry();
    public final VariantHolder c = new VariantHolder(20);
    public final Transcoders f = new Transcoders();

    public List<ModelLoader> f(Object model) {
        return a.multiModelLoaderFactory.build(model);
    }

    /** Resource class to transcode class conversions. */
    public static final class Transcoders {
        private final List<Class<?>[]> entries = new ArrayList<>();

        public synchronized void add(Class<?> resourceClass, Class<?> transcodeClass) {
            entries.add(new Class<?>[] {resourceClass, transcodeClass});
        }

        /** [transcodeClass] if the resource class reaches it (itself or through a transcoder), else empty. */
        public synchronized List<Class<?>> i(Class<?> resourceClass, Class<?> transcodeClass) {
            List<Class<?>> result = new ArrayList<>();
            if (transcodeClass.isAssignableFrom(resourceClass)) {
                result.add(transcodeClass);
                return result;
            }
            for (Class<?>[] e : entries) {
                if (e[0].isAssignableFrom(resourceClass) && transcodeClass.isAssignableFrom(e[1])) {
                    result.add(transcodeClass);
                    break;
                }
            }
            return result;
        }
    }
}
