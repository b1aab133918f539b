/*
 * A font created for a view (CallJavaViewResCreateFont): its id in FontManager's list and the
 * paint that measures and draws with it.
 */
package font;

import android.text.TextPaint;

public final class FontSlot {
    public int id;
    public TextPaint paint;
}
