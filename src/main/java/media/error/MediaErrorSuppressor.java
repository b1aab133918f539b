/*
 * Swallows MediaPlayer errors; returning true keeps the player from going on to invoke its
 * completion listener.
 */
package media.error;

import android.media.MediaPlayer;

public final class MediaErrorSuppressor implements MediaPlayer.OnErrorListener {
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // Every playback error counts as handled
        return true;
    }
}
