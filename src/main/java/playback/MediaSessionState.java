package playback;

/** A player's media-metrics state: the LogSessionId of its playback session, once created. */
public final class MediaSessionState {
    public final IdHolder playbackIdHolder = new IdHolder();

    public static final class IdHolder {
        public Object value;
    }
}
