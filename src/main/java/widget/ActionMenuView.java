/*
 * The app's own action menu view role (menu callbacks of a toolbar's menu view).
 */
package widget;

import appbar.MenuCallbackBridge;

public class ActionMenuView {
    /** Menu builder callback (mode changes go to the toolbar's action bar). */
    public MenuCallbackBridge v;
    /** Item click listener the toolbar installs. */
    public MenuItemClickListener A;
}
