/*
 * A bitmap resource held against the cache it returns to.
 */
package bitmaps;

import android.graphics.Bitmap;

import pooling.BitmapCache;
import resources.HeldResource;

public final class BitmapHolder implements HeldResource<Bitmap> {
    private final Bitmap bitmap;
    public final BitmapCache cache;

    public BitmapHolder(Bitmap bitmap, BitmapCache cache) {
        this.bitmap = bitmap;
        this.cache = cache;
    }

    @Override
    public Bitmap get() {
        return bitmap;
    }
}
