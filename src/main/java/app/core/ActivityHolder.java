package app.core;

/** Serializer of a parameters class (the class and its serialize function). */
public final class ActivityHolder {
    public final Class<?> parametersClass;
    public final Object function;

    public ActivityHolder(Class<?> parametersClass, Object function) {
        this.parametersClass = parametersClass;
        this.function = function;
    }
}
