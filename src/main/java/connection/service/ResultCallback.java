/*
 * Single-method callback that is handed a ConnectionStatus result.
 */
package connection.service;

import app.status.ConnectionStatus;

public interface ResultCallback {
    void onResult(ConnectionStatus result);
}
