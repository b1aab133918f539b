/*
 * One bitmap-glyph font. Metrics are in font units: paint is sized to unitsPerEm, so ascent() is
 * the positive distance above the baseline and descent() the negative one below it.
 */
package font;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class PxBitmapFontEntry {
    public int id;
    public String key;
    public Typeface typeface;
    public TextPaint paint;
    public TextPaint measurePaint;
    public int unitsPerEm;
    public int baseline;
    public int spacing;
    public int refCount;
    public float scale;

    public int size() {
        return unitsPerEm;
    }

    public int ascent() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.round(-fm.ascent);
    }

    public int descent() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return -Math.round(fm.descent);
    }
}
