package app.modelload;

import java.util.ArrayList;
import java.util.List;

/** The registered model loaders, each with the model class it takes and the data class it gives. */
public final class MultiModelLoaderFactory {
    private final List<Object[]> entries = new ArrayList<>();

    public synchronized void append(Class<?> modelClass, Class<?> dataClass, ModelLoader loader) {
        entries.add(new Object[] {modelClass, dataClass, loader});
    }

    /** Data classes of the loaders that take this model class, each once, in registration order. */
    public synchronized List<Class<?>> getDataClasses(Class<?> modelClass) {
        List<Class<?>> result = new ArrayList<>();
        for (Object[] e : entries) {
            if (((Class<?>) e[0]).isAssignableFrom(modelClass) && !result.contains(e[1])) result.add((Class<?>) e[1]);
        }
        return result;
    }

    /** The loaders that take this model. */
    public synchronized List<ModelLoader> build(Object model) {
        List<ModelLoader> result = new ArrayList<>();
        for (Object[] e : entries) {
            if (((Class<?>) e[0]).isInstance(model)) result.add((ModelLoader) e[2]);
        }
        return result;
    }
}
