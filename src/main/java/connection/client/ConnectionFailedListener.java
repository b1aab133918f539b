/*
 * ConnectionFailedListener contract of a Play services API client.
 */
package connection.client;

import app.status.ConnectionStatus;

public interface ConnectionFailedListener {
    void onFailure(ConnectionStatus result);
}
