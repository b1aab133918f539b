/*
 * Cascading popup menu: its shown popups (PopupInfo, outermost first) and the handler that runs
 * the delayed submenu opening.
 */
package menu;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class CascadingPopup {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList shownMenus = new ArrayList();
}
