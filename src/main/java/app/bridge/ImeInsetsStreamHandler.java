/*
 * Streams the soft keyboard height to Flutter over an event channel. Listening stores the sink in
 * the activity and sets the last height to -1. On API 30 and later it also attaches a zero-size
 * view whose insets listener follows changes, then reports the current IME inset once. Cancelling
 * clears the sink and detaches that view, so a later listen attaches a fresh one.
 */
package app.bridge;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.valranex.modi.MainActivity;

import io.flutter.plugin.common.EventChannel;

public final class ImeInsetsStreamHandler
        implements EventChannel.StreamHandler {

    public final MainActivity activity;

    public ImeInsetsStreamHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(Object arguments) {
        var activity = this.activity;
        activity.imeEventSink = null;
        var insetsView = activity.overlayView;
        if (insetsView != null) {
            activity.overlayView = null;
            var parent = insetsView.getParent();
            // The view is removed only if its parent is a ViewGroup. If it has already been
            // detached, only the reference is dropped.
            ViewGroup vp = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (vp != null) {
                vp.removeView(insetsView);
            }
        }
    }

    @Override
    public final void onListen(Object o, EventChannel.EventSink sink) {
        var activity = this.activity;
        activity.imeEventSink = sink;
        activity.imeHeight = -1;

        // The helper view is added at most once, and a second listen without a cancel keeps the
        // view already attached.
        if (Build.VERSION.SDK_INT >= 30
                && activity.overlayView == null) {
            var decor = (ViewGroup) activity.findViewById(android.R.id.content);
            if (decor != null) {
                var view = new View(activity);
                // A zero width and height keep the helper view from taking up layout space, and it
                // still receives dispatched window insets.
                var params = new ViewGroup.LayoutParams(0, 0);
                view.setLayoutParams(params);
                view.setOnApplyWindowInsetsListener(new ImeInsetsListener(activity));
                decor.addView(view);
                activity.overlayView = view;
            }
        }

        // WindowInsets.Type.ime() exists only from API 30, so older devices get -1 instead of a
        // measured height.
        if (Build.VERSION.SDK_INT < 30) {
            activity.setImeHeight(-1);
            return;
        }

        var rootInsets = activity.getWindow().getDecorView().getRootWindowInsets();
        // getRootWindowInsets returns null while the decor view is detached, in which case no
        // initial height is sent.
        if (rootInsets == null) {
            return;
        }
        Insets imeInsets = rootInsets.getInsets(WindowInsets.Type.ime());
        activity.setImeHeight(imeInsets.bottom);
    }
}
