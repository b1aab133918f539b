package app.classkey;

/** Map key of (model, resource, transcode) classes; the fields are reset when a pooled key is reused. */
public final class MultiClassKey {
    public Class<?> modelClass;
    public Class<?> resourceClass;
    public Class<?> transcodeClass;

    public MultiClassKey(Class<?> modelClass, Class<?> resourceClass, Class<?> transcodeClass) {
        this.modelClass = modelClass;
        this.resourceClass = resourceClass;
        this.transcodeClass = transcodeClass;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MultiClassKey)) return false;
        MultiClassKey k = (MultiClassKey) o;
        return modelClass.equals(k.modelClass) && resourceClass.equals(k.resourceClass)
                && java.util.Objects.equals(transcodeClass, k.transcodeClass);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(modelClass, resourceClass, transcodeClass);
    }
}
