package playback;

import android.content.Context;
import android.media.metrics.PlaybackSession;

/** A media-metrics playback session and the context it reports for. */
public final class PlaybackSessionHolder {
    public final Context context;
    public final PlaybackSession session;

    public PlaybackSessionHolder(Context context, PlaybackSession session) {
        this.context = context;
        this.session = session;
    }
}
