/*
 * Keeps a request's parameter map together with the channel reply that must later receive its
 * answer.
 */
package app.messages;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.HashMap;

public final class PendingRequest {

    public final HashMap params;


    public final BasicMessageChannel.Reply reply;

    public PendingRequest(HashMap params, BasicMessageChannel.Reply reply) {
        this.params = params;
        this.reply = reply;
    }
}
