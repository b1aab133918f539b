package securestore;

/** Outcome of a biometric authentication. */
public interface AuthResultCallback {
    void onSuccess(Object result);

    void onError(Exception e);
}
