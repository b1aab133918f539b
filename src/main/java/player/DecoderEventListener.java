/*
 * Receives video decoder and player error events.
 */
package player;

import playback.PlayerError;

public interface DecoderEventListener {
    void onVideoDecoderInitialized(long initializedTimestampMs, String decoderName);

    void onVideoCodecError(Exception codecError);

    void onPlayerError(PlayerError error);
}
