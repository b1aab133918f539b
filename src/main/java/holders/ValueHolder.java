/*
 * A value and an extra object that goes with it.
 */
package holders;

public final class ValueHolder {
    public final Object value;
    public final Object extra;

    public ValueHolder(Object value, Object extra) {
        this.value = value;
        this.extra = extra;
    }
}
