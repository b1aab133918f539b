package app.network.handler;

import app.keyset.AppRequest;
import app.network.http.ResultListener;

/**
 * No-op base implementation of {@link ResultListener}.
 *
 * <p>Provides a do-nothing {@link #onResult} override so subclasses only need to
 * override the callbacks they care about.
 */
public abstract class BaseResultListener implements ResultListener {

    /** Empty implementation. */
    @Override
    public void onResult(int retCode, int statusCode, AppRequest request) {
    }
}
