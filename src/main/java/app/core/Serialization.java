package app.core;

/** A key or parameters object in serialized form, as handed to a parse function. */
public interface Serialization {
}
