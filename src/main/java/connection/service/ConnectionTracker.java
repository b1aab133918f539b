/*
 * Binds and unbinds service connections for a ConnectionManager.
 */
package connection.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.concurrent.Executor;

public final class ConnectionTracker {
    /** Binds with the given flags; the executor variant needs API 29. */
    public boolean bind(Context context, String action, Intent intent, ServiceConnection connection, int flags, Executor executor) {
        if (executor != null && android.os.Build.VERSION.SDK_INT >= 29) {
            return context.bindService(intent, flags, executor, connection);
        }
        return context.bindService(intent, connection, flags);
    }

    public void unbind(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }
}
