package font;

import android.graphics.Typeface;

/** A font request's outcome: resultCode 0 with the typeface, else the failure reason. */
public final class TypefaceResult {
    public final Typeface typeface;
    public final int resultCode;

    public TypefaceResult(Typeface typeface, int resultCode) {
        this.typeface = typeface;
        this.resultCode = resultCode;
    }
}
