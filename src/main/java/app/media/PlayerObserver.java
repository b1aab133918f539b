package app.media;

import app.player.PlaybackFailure;

/** A player listener. */
public interface PlayerObserver {
    void onEventsHandled();

    void onFailure(PlaybackFailure failure);

    void onRefresh();
}
