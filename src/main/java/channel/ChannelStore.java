/*
 * Channels by id, each with its ready flag.
 */
package channel;

import java.util.HashMap;
import java.util.Map;

public final class ChannelStore {
    public final Registry registry = new Registry();

    public static final class Registry {
        public final Map<Object, Entry> states = new HashMap<>();
    }

    public static final class Entry {
        public boolean ready;

        public void setReady(boolean ready) {
            this.ready = ready;
        }
    }
}
