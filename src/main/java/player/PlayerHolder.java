package player;

import java.util.ArrayList;
import java.util.List;

import playback.PlaybackSessionHolder;

/** A player's session manager, whose registry keeps the playback sessions reported for it. */
public final class PlayerHolder {
    public final SessionManager sessionManager = new SessionManager();

    public static final class SessionManager {
        public final Registry registry = new Registry();
    }

    public static final class Registry {
        public final List<PlaybackSessionHolder> sessions = new ArrayList<>();

        public void register(PlaybackSessionHolder session) {
            sessions.add(session);
        }
    }
}
