package player;

/** A video player error to report to Dart. */
public final class VideoErrorEvent {
    public final String message;

    public VideoErrorEvent(String message) {
        this.message = message;
    }
}
