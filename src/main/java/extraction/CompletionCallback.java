package extraction;

/** Told once whether an operation succeeded. */
public interface CompletionCallback {
    void onSuccess(Object result);

    void onFailure(Exception e);
}
