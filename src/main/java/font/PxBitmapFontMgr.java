/*
 * Shared state of the bitmap-glyph fonts: the fonts created so far, the last id handed out, and a
 * square scratch bitmap (cacheSize wide) with its canvas that glyphs are rendered into.
 * FontManager.getInstance creates the instance and FontManager.release drops it.
 */
package font;

import java.util.ArrayList;

public final class PxBitmapFontMgr {
    public static PxBitmapFontMgr instance;

    public int idCounter;
    public int cacheSize;
    /** Bitmap and Canvas; callers cast. */
    public Object bitmap;
    public Object canvas;
    /** ArrayList of PxBitmapFontEntry. */
    public Object fonts;

    public PxBitmapFontEntry findFontById(int id) {
        for (Object o : (ArrayList) fonts) {
            PxBitmapFontEntry entry = (PxBitmapFontEntry) o;
            if (entry.id == id) {
                return entry;
            }
        }
        return null;
    }
}
