package appcompat;

import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.core.view.ViewPropertyAnimatorCompat;

/** The action-mode state of an AppCompat activity delegate. */
public class ActivityDelegate {
    public Window window;
    public ViewGroup subDecor;
    public Object actionMode;
    public ViewGroup actionModeView;
    public PopupWindow actionModePopup;
    public Runnable showActionModePopup;
    public ViewPropertyAnimatorCompat fadeAnimation;
}
