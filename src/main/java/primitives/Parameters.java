/*
 * Base of the key parameter objects: whether keys made from them need an id.
 */
package primitives;

public abstract class Parameters {
    public abstract boolean hasIdRequirement();
}
