/*
 * Reads PCM from an AudioRecord set up for the config's source and the encoder's format.
 */
package recorder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;

import java.util.Arrays;

import recording.RecordConfig;

public final class PcmSource {
    public final AudioRecord audio;
    private final byte[] buffer;

    @SuppressLint("MissingPermission")
    public PcmSource(RecordConfig config, MediaFormat format) {
        int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1
            ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int size = Math.max(AudioRecord.getMinBufferSize(rate, channels, AudioFormat.ENCODING_PCM_16BIT), 2048);
        audio = new AudioRecord(config.audioSource, rate, channels, AudioFormat.ENCODING_PCM_16BIT, size);
        buffer = new byte[size];
    }

    /** The bytes read now; empty when nothing was read. */
    public byte[] read() {
        int n = audio.read(buffer, 0, buffer.length);
        return n > 0 ? Arrays.copyOf(buffer, n) : new byte[0];
    }
}
