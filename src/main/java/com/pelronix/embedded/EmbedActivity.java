/*
 * Full-screen text input for the engine (CentauriHelper mode 1): shows PX_SOURCE_TEXT in an edit
 * field of the kind PX_INPUT_TYPE names (1 text, 2 number, 3 password), sends the text to the view
 * that asked (CentauriHelper.requestId) when the user is done, and finishes then or on the
 * "receiver_action_finish_" broadcast that hideInput sends.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelronix.embedded.Native.PxEmbedNative;

import centauri.CentauriHelper;

public class EmbedActivity extends Activity {
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText edit = new EditText(this);
        edit.setText(getIntent().getStringExtra("PX_SOURCE_TEXT"));
        int type = getIntent().getIntExtra("PX_INPUT_TYPE", 1);
        edit.setInputType(type == 2 ? InputType.TYPE_CLASS_NUMBER
                : type == 3 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
        edit.setSingleLine(true);
        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edit.setOnEditorActionListener((v, actionId, event) -> {
            int viewId = CentauriHelper.requestId;
            if (viewId > 0) {
                PxEmbedNative.ViewKeyBoardInput(viewId, v.getText().toString(), false, true, false);
            }
            finish();
            return true;
        });
        setContentView(edit);
        edit.requestFocus();
        IntentFilter filter = new IntentFilter("receiver_action_finish_");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
