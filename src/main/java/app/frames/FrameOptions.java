/* Glide option for the video frame time (the served VideoDecoder.TARGET_FRAME, in microseconds). */
package app.frames;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

public final class FrameOptions {
    public static final Option<Long> FRAME_TIME = VideoDecoder.TARGET_FRAME;

    private FrameOptions() {
    }
}
