package mediacodec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import decoder.CryptoData;
import video.FrameRenderedCallback;

/** A media codec used synchronously: buffers by index, rendering and release. */
public interface CodecAdapter {
    void subscribeVendorParameters(ArrayList<String> names);

    void unsubscribeVendorParameters(ArrayList<String> names);

    void setFrameRenderedListener(FrameRenderedCallback callback, Handler handler);

    void setParameters(Bundle parameters);

    void setOutputSurface(Surface surface);

    void flush();

    int dequeueInputIndex();

    int dequeueOutputIndex(MediaCodec.BufferInfo info);

    ByteBuffer getInputBuffer(int index);

    ByteBuffer getOutputBuffer(int index);

    MediaFormat getOutputFormat();

    void detachSurface();

    void queueSecureInput(int index, CryptoData cryptoData, long presentationTimeUs, int flags);

    void queueInput(int index, int size, long presentationTimeUs, int flags);

    void release();

    void setVideoScalingMode(int scalingMode);

    void releaseOutputAt(int index, long renderTimeNs);

    void releaseOutput(int index);
}
