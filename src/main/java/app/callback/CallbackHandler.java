/*
 * A registered push callback; type 0 takes command messages, other types transmit messages.
 */
package app.callback;

public final class CallbackHandler {
    public final int type;

    public CallbackHandler(int type) {
        this.type = type;
    }
}
