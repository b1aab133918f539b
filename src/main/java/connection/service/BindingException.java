/*
 * No bind intent could be built for a service key; carries the status to report.
 */
package connection.service;

import app.status.ConnectionStatus;

public final class BindingException extends Exception {
    public final ConnectionStatus result;

    public BindingException(ConnectionStatus result) {
        this.result = result;
    }
}
