/*
 * Holds a response's parameter map and the channel reply callback, so the reply can be sent after
 * the parameters are handled.
 */
package app.messages;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.HashMap;

public final class PendingResponse {
    public final HashMap params;

    public final BasicMessageChannel.Reply reply;

    public PendingResponse(HashMap params, BasicMessageChannel.Reply reply) {
        this.params = params;
        this.reply = reply;
    }
}
