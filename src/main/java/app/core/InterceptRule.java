package app.core;

/** Serializer of a key class (the class and its serialize function). */
public final class InterceptRule {
    public final Class<?> keyClass;
    public final Object function;

    public InterceptRule(Class<?> keyClass, Object function) {
        this.keyClass = keyClass;
        this.function = function;
    }
}
