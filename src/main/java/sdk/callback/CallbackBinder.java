/*
 * Declares a single no-argument, void bindCallBack method for implementing classes.
 */
package sdk.callback;

public interface CallbackBinder {
    void bindCallBack();
}
