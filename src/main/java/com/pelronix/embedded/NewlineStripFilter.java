/*
 * Input filter that removes every newline from inserted text, always returning a plain String.
 */
package com.pelronix.embedded;

import android.text.InputFilter;
import android.text.Spanned;

public final class NewlineStripFilter implements InputFilter {

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend) {
        return source.subSequence(start, end).toString().replace("\n", "");
    }

}
