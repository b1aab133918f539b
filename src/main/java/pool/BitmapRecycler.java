package pool;

import android.graphics.Bitmap;

/** Takes back bitmaps that are no longer used. */
public interface BitmapRecycler {
    void recycle(Bitmap bitmap);
}
