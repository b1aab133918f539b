/*
 * A request for the channel registered under uri.
 */
package channel;

public final class ChannelRequest {
    public final Object uri;

    public ChannelRequest(Object uri) {
        this.uri = uri;
    }
}
