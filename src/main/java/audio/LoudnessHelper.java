/*
 * Loudness control of the codecs in use: the LoudnessCodecController (API 35+) and the codecs
 * added to it.
 */
package audio;

import android.media.LoudnessCodecController;
import android.media.MediaCodec;

import java.util.HashSet;

public final class LoudnessHelper {
    public Object controller;
    public final HashSet<MediaCodec> codecs = new HashSet<>();

    public void unregister(MediaCodec codec) {
        if (codecs.remove(codec) && controller != null) {
            ((LoudnessCodecController) controller).removeMediaCodec(codec);
        }
    }
}
