/*
 * Pairs the parameters of an incoming event with the reply handle used to answer it later; both
 * are fixed at construction.
 */
package app.messages;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.HashMap;

public final class PendingEvent {
    public final HashMap params;

    public final BasicMessageChannel.Reply reply;

    public PendingEvent(HashMap params, BasicMessageChannel.Reply reply) {
        this.params = params;
        this.reply = reply;
    }
}
