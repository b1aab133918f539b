/*
 * Logs video decoder events as warnings under one tag. When a decoder starts, it classifies the
 * decoder as software or hardware, first from the platform codec list and otherwise by guessing
 * from its name. Codec errors and player errors are logged as given.
 */
package app.video;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;

import playback.PlayerError;
import player.DecoderEventListener;

import java.util.Locale;

/**
 * Logs video decoder events and classifies the initialized decoder as software or hardware.
 */
public final class VideoDecoderLogger implements DecoderEventListener {
    private static final String TAG = "VideoPlayerPatch";

    @Override
    public void onVideoDecoderInitialized(long initializedTimestampMs, String decoderName) {
        // Null means the codec list gave no answer, which sends control to the name guess below.
        Boolean sw = null;
        // The API level check is needed because isSoftwareOnly exists only from Android Q, so
        // older devices go straight to the guess.
        if (decoderName != null && !decoderName.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                MediaCodecList list = new MediaCodecList(MediaCodecList.ALL_CODECS);
                for (MediaCodecInfo info : list.getCodecInfos()) {
                    // Encoders are skipped so that an encoder entry with the same name cannot
                    // decide the kind.
                    if (info.isEncoder()) {
                        continue;
                    }
                    if (decoderName.equalsIgnoreCase(info.getName())) {
                        sw = info.isSoftwareOnly();
                        break;
                    }
                }
            } catch (RuntimeException e) {
                // A failed lookup is only logged, so sw stays null and the heuristic is used.
                Log.w(TAG, "MediaCodecList lookup failed for " + decoderName + ": " + e);
            }
        }
        String kind;
        if (sw != null) {
            kind = sw ? "software" : "hardware";
        } else if (decoderName != null && !decoderName.isEmpty()) {
            // Guess from typical software decoder names when the codec list gives no answer
            String n = decoderName.toLowerCase(Locale.US);
            // For example, c2.android.avc.decoder matches and is reported as software(heuristic),
            // while OMX.qcom.video.decoder.avc matches nothing and becomes hardware(heuristic).
            boolean sus = n.contains("google") || n.contains("c2.android") || n.contains(".sw.")
                    || n.contains("soft") || n.contains("ffmpeg") || n.endsWith(".sw");
            kind = sus ? "software(heuristic)" : "hardware(heuristic)";
        } else {
            kind = "unknown";
        }
        Log.w(TAG,
                "video decoder initialized: name=" + decoderName + " kind=" + kind + " initMs="
                        + initializedTimestampMs + " patchRev=2");
    }

    @Override
    public void onVideoCodecError(Exception codecError) {
        Log.w(TAG, "video codec error (HW→SW fallback may follow) patchRev=2: " + codecError);
    }

    @Override
    public void onPlayerError(PlayerError error) {
        Log.w(TAG, "player error before/during decode patchRev=2: " + error);
    }
}
