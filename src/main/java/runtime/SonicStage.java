/*
 * Speed and pitch stage, with its pending and active formats and output buffers.
 */
package runtime;

import java.nio.ByteBuffer;

public final class SonicStage implements AudioStage {
    public float speed;
    public float pitch;
    public StageFormat pendingInputFormat;
    public StageFormat pendingOutputFormat;
    public StageFormat inputFormat;
    public StageFormat outputFormat;
    public ByteBuffer buffer;
    public ByteBuffer outputBuffer;
    public int pendingOutputSampleRate;
}
