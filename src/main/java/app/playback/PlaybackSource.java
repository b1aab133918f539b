/*
 * A media source of the player.
 */
package app.playback;

public interface PlaybackSource {
}
