/*
 * Holds a bitmap with the id findImage matches, its size and pixels.
 */
package render;

import android.graphics.Bitmap;

public final class BitmapData {

    public Bitmap bitmap;

    public int id;

    public int width;

    public int height;

    public int[] pixels;

}
