package registry;

import java.util.Objects;

/** Map key for a key parser: serialization class and object identifier. */
public final class ParserIndex {
    private final Class<?> serializationClass;
    private final Object identifier;

    public ParserIndex(Class<?> serializationClass, Object identifier) {
        this.serializationClass = serializationClass;
        this.identifier = identifier;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ParserIndex && ((ParserIndex) o).serializationClass.equals(serializationClass)
                && ((ParserIndex) o).identifier.equals(identifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serializationClass, identifier);
    }
}
