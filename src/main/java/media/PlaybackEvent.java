package media;

/** An event reported to a playback event listener. */
public interface PlaybackEvent {
}
