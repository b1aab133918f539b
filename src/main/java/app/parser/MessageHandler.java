/*
 * A registered push message parser; type 0 builds command messages, other types transmit messages.
 */
package app.parser;

public final class MessageHandler {
    public final int type;

    public MessageHandler(int type) {
        this.type = type;
    }
}
