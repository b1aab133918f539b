/*
 * Plain holder of three mutable strings, key, label and value, with no behavior.
 */
package app.jsbridge;

public final class BridgeConfig {
    public String key;
    public String label;
    public String value;
}
