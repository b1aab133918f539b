package player;

import io.flutter.plugin.common.EventChannel;

/** The Dart event sink of a video player. */
public final class VideoEventSink {
    public final EventChannel.EventSink sink;

    public VideoEventSink(EventChannel.EventSink sink) {
        this.sink = sink;
    }
}
