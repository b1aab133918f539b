package app.mapping;

/** A one-argument mapping. */
public interface Mapping {
    Object apply(Object input);
}
