package playback;

import media.PlaybackEvent;

/** Receives playback events on its handler. */
public interface EventListener {
    void onEvent(PlaybackEvent event);
}
