/*
 * Undoes UI setup on the thread that runs it. Type 0 detaches the shared embedded view from the
 * activity's content frame; any other type unhooks the keyboard watcher from a
 * HiddenInputEditText. The payload must be the Activity for type 0 and the edit text otherwise.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public final class EmbedCleanup implements Runnable {
    public final int type;
    public final KeyEvent.Callback payload;

    public EmbedCleanup(KeyEvent.Callback payload, int type) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                if (PxEmbedMgr.gPxEmbedView != null) {
                    ((FrameLayout) ((Activity) this.payload).findViewById(android.R.id.content)).removeView(PxEmbedMgr.gPxEmbedView);
                    // Clearing the global makes a repeated run a no-op.
                    PxEmbedMgr.gPxEmbedView = null;
                }
                break;
            default:
                try {
                    HiddenInputEditText edit = (HiddenInputEditText) this.payload;
                    if (edit != null) {
                        KeyboardTextWatcher keyboardTextWatcher = edit.watcher;
                        if (keyboardTextWatcher != null) {
                            edit.removeTextChangedListener(keyboardTextWatcher);
                        }
                        // Cleared in any case, so a second run finds nothing to remove; exceptions
                        // are only printed.
                        edit.watcher = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
