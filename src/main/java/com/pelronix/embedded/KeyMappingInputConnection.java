/*
 * Input connection wrapper that, on key release, sends keys listed in keyMap to the native view as
 * their mapped codes. Every event, mapped or not, still reaches the wrapped connection.
 */
package com.pelronix.embedded;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import centauri.CentauriHelper;
import com.pelronix.embedded.Native.PxEmbedNative;

import java.util.HashMap;

public final class KeyMappingInputConnection extends InputConnectionWrapper {
    /**
     * Must be set before the first key event, as HiddenInputEditText does; keys absent from it
     * pass through untouched.
     */
    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, Integer> keyMap;

    public KeyMappingInputConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
    }

    @Override
    public final boolean sendKeyEvent(KeyEvent event) {
        // Only ACTION_UP is mapped, so each press is reported once; down events go straight to the
        // wrapped connection.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            int androidKeyCode = event.getKeyCode();
            int keyCodeOut = this.keyMap.containsKey(androidKeyCode)
                    ? this.keyMap.get(androidKeyCode)
                    : -1;
            if (keyCodeOut == -1) {
                return super.sendKeyEvent(event);
            }
            // Attaches the activity lazily, and nothing is sent when requestId is 0 or less.
            // Errors are printed without stopping the event.
            try {
                if (!CentauriHelper.initialized) {
                    CentauriHelper.attachActivity(PxEmbedMgr.GetActivity());
                }
                int viewId = CentauriHelper.requestId;
                if (viewId > 0) {
                    PxEmbedNative.ViewKeyEvent(viewId, keyCodeOut);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.sendKeyEvent(event);
    }

}
