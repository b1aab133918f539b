/*
 * Outcome of a service connection: status code (0 success), resolution intent and message.
 */
package app.status;

import android.app.PendingIntent;

public final class ConnectionStatus {
    public static final ConnectionStatus SUCCESS = new ConnectionStatus(0, null, null);
    public final int statusCode;
    public final PendingIntent resolution;
    public final String message;

    public ConnectionStatus(int statusCode, PendingIntent resolution, String message) {
        this.statusCode = statusCode;
        this.resolution = resolution;
        this.message = message;
    }
}
