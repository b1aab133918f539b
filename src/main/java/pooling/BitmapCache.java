/*
 * Pool that recycled bitmaps go back to.
 */
package pooling;

import android.graphics.Bitmap;

public interface BitmapCache {
    void put(Bitmap bitmap);
}
