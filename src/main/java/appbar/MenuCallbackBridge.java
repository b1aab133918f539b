/*
 * Passes a toolbar's menu events to the action bar's window callback.
 */
package appbar;

import android.view.Menu;
import android.view.Window;

import app.menu.MenuModel;
import widget.ToolbarMenuListener;

public class MenuCallbackBridge implements ToolbarMenuListener {
    public ActionBarHolder actionBar;

    /** Menu mode changed (menu closing): the window callback hears the action bar panel close. */
    public void dismissMenu(MenuModel menu) {
        Window.Callback callback = actionBar == null ? null : actionBar.windowCallback.wrapped;
        if (callback != null && menu instanceof Menu) {
            callback.onPanelClosed(Window.FEATURE_ACTION_BAR, (Menu) menu);
        }
    }

    /** The action bar whose window callback hears the menu. */
    public static class ActionBarHolder {
        public WindowCallbackHolder windowCallback;
    }

    /** Wraps the activity's window callback. */
    public static class WindowCallbackHolder {
        public Window.Callback wrapped;
    }
}
