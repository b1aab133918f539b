/* The share menu: a dialog at the bottom of the screen that slides out before it closes. */
package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;

public class ShareAnimMenu extends Dialog {
    public interface IDismissListener {
        void onDismiss();
    }

    private final View content;

    public ShareAnimMenu(Activity activity, int layoutId) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = activity.getLayoutInflater().inflate(layoutId, null);
        // The channel list is made here: a RecyclerView inflated from XML needs the library's own attributes.
        ViewGroup slot = content.findViewById(ResourceUtil.getId(activity, "share_list"));
        if (slot != null) {
            RecyclerView list = new RecyclerView(activity);
            list.setId(ResourceUtil.getId(activity, "share_recyclerView"));
            slot.addView(list);
        }
        setContentView(content);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Slides the menu down, closes it, then tells the listener (may be null). */
    public void dismiss(final IDismissListener listener) {
        content.animate().translationY(content.getHeight()).setDuration(200).withEndAction(() -> {
            dismiss();
            content.setTranslationY(0);
            if (listener != null) listener.onDismiss();
        }).start();
    }
}
