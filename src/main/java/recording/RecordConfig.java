/*
 * Options of one recording as parsed from the Dart call (CommonUtils2.parseRecordArgs).
 */
package recording;

import android.media.AudioDeviceInfo;

public final class RecordConfig {
    public final String path;
    public final String encoder;
    public final int bitRate;
    public final int sampleRate;
    public final int numChannels;
    public final AudioDeviceInfo device;
    public final boolean autoGain;
    public final boolean echoCancel;
    public final boolean noiseSuppress;
    public final boolean useLegacy;
    public final Object service;
    public final boolean muteAudio;
    public final boolean manageBluetooth;
    public final int audioSource;
    public final boolean speakerphone;
    public final int audioManagerMode;
    public final int audioInterruption;
    public final Integer streamBufferSize;

    public RecordConfig(String path, String encoder, int bitRate, int sampleRate, int numChannels,
                        AudioDeviceInfo device, boolean autoGain, boolean echoCancel, boolean noiseSuppress,
                        boolean useLegacy, Object service, boolean muteAudio, boolean manageBluetooth,
                        int audioSource, boolean speakerphone, int audioManagerMode, int audioInterruption,
                        Integer streamBufferSize) {
        this.path = path;
        this.encoder = encoder;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.numChannels = numChannels;
        this.device = device;
        this.autoGain = autoGain;
        this.echoCancel = echoCancel;
        this.noiseSuppress = noiseSuppress;
        this.useLegacy = useLegacy;
        this.service = service;
        this.muteAudio = muteAudio;
        this.manageBluetooth = manageBluetooth;
        this.audioSource = audioSource;
        this.speakerphone = speakerphone;
        this.audioManagerMode = audioManagerMode;
        this.audioInterruption = audioInterruption;
        this.streamBufferSize = streamBufferSize;
    }
}
