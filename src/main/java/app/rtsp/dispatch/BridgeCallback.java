/*
 * Audio capabilities for a routed device: the encodings a device of its type can take.
 */
package app.rtsp.dispatch;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;

import common.RouteConfig;

public final class BridgeCallback {
    public final int[] encodings;
    public final int maxChannels;

    public BridgeCallback(int[] encodings, int maxChannels) {
        this.encodings = encodings;
        this.maxChannels = maxChannels;
    }

    /** HDMI outputs report their own encodings and channel counts; other devices take PCM stereo. */
    public static BridgeCallback create(Context context, RouteConfig config, AudioDeviceInfo device) {
        if (device != null && device.getType() == AudioDeviceInfo.TYPE_HDMI && device.getEncodings().length > 0) {
            int channels = 2;
            for (int count : device.getChannelCounts()) {
                channels = Math.max(channels, count);
            }
            return new BridgeCallback(device.getEncodings(), channels);
        }
        return new BridgeCallback(new int[] {AudioFormat.ENCODING_PCM_16BIT}, 2);
    }
}
