/*
 * Audio renderer over a MediaCodec: its audio sink errors go to the event dispatcher (a
 * VariantHolder holding the Handler in primary).
 */
package app.rtsp.dispatch;

import app.core.VariantHolder;

public class CodecAudioRenderer {
    public VariantHolder eventDispatcher;
}
