/*
 * Hears a menu presenter close a menu or open a submenu.
 */
package menu;

import app.menu.MenuModel;

public interface PresenterCallback {
    void onMenuClosed(MenuModel menu, boolean allMenusAreClosing);

    boolean onSubMenuSelected(MenuModel subMenu);
}
