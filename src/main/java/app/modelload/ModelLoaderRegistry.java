package app.modelload;

/** Model loaders by model class. */
public final class ModelLoaderRegistry {
    public final MultiModelLoaderFactory multiModelLoaderFactory = new MultiModelLoaderFactory();
}
