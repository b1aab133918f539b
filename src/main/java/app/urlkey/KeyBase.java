/*
 * Base of the string keys; subclasses add fields and define equality.
 */
package app.urlkey;

public abstract class KeyBase {
    public final String key;

    protected KeyBase(String key) {
        this.key = key;
    }
}
