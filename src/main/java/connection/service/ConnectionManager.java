/*
 * Shared state of the service connectors: context, binder tracker, timeout handler and lock.
 */
package connection.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ConnectionManager {
    public final Object lock = new Object();
    public final Context context;
    public final ConnectionTracker tracker = new ConnectionTracker();
    public final Handler handler;
    public final long bindTimeoutMillis;

    public ConnectionManager(Context context, Looper looper, long bindTimeoutMillis) {
        this.context = context;
        this.handler = new Handler(looper);
        this.bindTimeoutMillis = bindTimeoutMillis;
    }
}
