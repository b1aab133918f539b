/*
 * Menu builder callback: an item was selected, or the menu changes mode (dismissed).
 */
package menu;

import android.view.MenuItem;

import app.menu.MenuModel;

public interface MenuCallback {
    boolean onMenuItemClick(MenuModel menu, MenuItem item);

    void dismissMenu(MenuModel menu);
}
