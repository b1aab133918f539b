/*
 * Forwards each non-empty text change in the hidden edit text to the native view as keyboard
 * input. It then empties the field, so the next keystroke arrives on its own.
 */
package com.pelronix.embedded;

import android.text.Editable;
import android.text.TextWatcher;

import centauri.CentauriHelper;
import com.pelronix.embedded.Native.PxEmbedNative;

public final class KeyboardTextWatcher implements TextWatcher {
    public final HiddenInputEditText editText;

    public KeyboardTextWatcher(HiddenInputEditText editText) {
        this.editText = editText;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the field below fires this callback again with empty text; this guard keeps
        // that call from being sent or clearing again.
        if (s.length() == 0) {
            return;
        }

        String text = s.toString();
        try {
            if (!CentauriHelper.initialized) {
                // Attaches the current activity first if needed; input is dropped while requestId
                // is 0 or less.
                CentauriHelper.attachActivity(PxEmbedMgr.GetActivity());
            }
            int viewId = CentauriHelper.requestId;
            if (viewId > 0) {
                PxEmbedNative.ViewKeyBoardInput(viewId, text, false, false, false);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        editText.setText("");
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
