/*
 * A channel that opens a URL; ready tells whether the last open finished.
 */
package tracker;

import android.net.Uri;

public abstract class ChannelState {
    public boolean ready;

    public abstract void open(Uri url);
}
