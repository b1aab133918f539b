package video;

/** Told when the codec has rendered an output frame. */
public interface FrameRenderedCallback {
    void onFrameRendered(long presentationTimeUs, long nanoTime);
}
