/*
 * Holds the adapter whose delegate is the ChannelStore of open channels.
 */
package channel;

import app.datastore.DelegatingAdapter;

public final class ChannelHolder {
    public DelegatingAdapter adapter;
}
