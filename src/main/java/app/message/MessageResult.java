/*
 * A detect result carrying the Message to hand to the detect service.
 */
package app.message;

import android.os.Message;

import app.network.handler.NetResponse;

public final class MessageResult extends NetResponse {
    public final Message message;

    public MessageResult(Message message) {
        super(null, 0, null);
        this.message = message;
    }
}
