/*
 * A result an activity-result contract can give without launching anything.
 */
package app.result;

public final class ImmediateResult<O> {
    public final O value;

    public ImmediateResult(O value) {
        this.value = value;
    }
}
