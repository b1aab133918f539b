/* Blocking Glide target of the given size for the thumbnail Bitmap. */
package app.support;

import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestFutureTarget;

public final class ThumbnailFuture extends RequestFutureTarget<Bitmap> {
    public ThumbnailFuture(int width, int height) {
        super(width, height);
    }
}
