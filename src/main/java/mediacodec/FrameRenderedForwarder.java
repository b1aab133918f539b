package mediacodec;

import android.media.MediaCodec;

import app.core.VariantHolder;
import video.FrameRenderedCallback;

/** Forwards a codec's frame-rendered events of the adapter to the callback. */
public final class FrameRenderedForwarder implements MediaCodec.OnFrameRenderedListener {
    public final VariantHolder adapter;
    private final FrameRenderedCallback callback;
    public final int kind;

    public FrameRenderedForwarder(VariantHolder adapter, FrameRenderedCallback callback, int kind) {
        this.adapter = adapter;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onFrameRendered(MediaCodec codec, long presentationTimeUs, long nanoTime) {
        callback.onFrameRendered(presentationTimeUs, nanoTime);
    }
}
