/*
 * Invisible edit text that takes soft-keyboard input for the native view. The filter strips
 * newlines, the watcher forwards typed text, and the input connection maps delete and enter to
 * native key codes. EmbedCleanup removes the watcher through the public field.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import java.util.HashMap;

public final class HiddenInputEditText extends EditText {
    public KeyboardTextWatcher watcher = null;

    public HiddenInputEditText(Activity context) {
        super(context);
        this.setFocusable(true);
        // Alpha 0 hides it while it stays focusable, so the keyboard can still target it.
        this.setAlpha(0.0F);
        this.setClickable(false);
        this.setWidth(100);
        this.setHeight(100);
        this.setGravity(Gravity.BOTTOM);
        InputFilter[] filters = new InputFilter[] { new NewlineStripFilter() };
        this.setFilters(filters);
        this.watcher = new KeyboardTextWatcher(this);
        this.addTextChangedListener(this.watcher);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches unconsumed, so they go on to the parent views.
        return false;
    }

    @Override
    public final boolean checkInputConnectionProxy(View view) {
        // Accepts any view as an input connection proxy.
        return true;
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        KeyMappingInputConnection connection = new KeyMappingInputConnection(conn, true);
        // A fresh map is built for each new connection; keys not listed here reach only the
        // wrapped connection.
        connection.keyMap = new HashMap<>();
        // Android 键码映射为 ASCII 退格(8)和回车(13)
        connection.keyMap.put(KeyEvent.KEYCODE_DEL, 8);
        connection.keyMap.put(KeyEvent.KEYCODE_ENTER, 13);

        return connection;
    }
}
