/*
 * An EditText that ties the soft keyboard to window focus: it requests the input method for itself
 * when its window gains focus, and hides input for its window token when focus is lost.
 */
package com.pelronix.embedded;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class PxOverlayedEditText extends EditText {
    public PxOverlayedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 窗口获得焦点时弹出软键盘，失去焦点时收起 */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, 0);
        } else {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
