/*
 * A submenu: its parent menu and the item that opens it.
 */
package menu;

import android.view.MenuItem;

import app.menu.MenuModel;

public abstract class SubMenuModel implements MenuModel {
    public MenuModel parentMenu;
    public MenuItem menuItem;
}
