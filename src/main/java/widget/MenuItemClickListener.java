/*
 * Hears item clicks of an action menu view.
 */
package widget;

import android.view.MenuItem;

import app.menu.MenuModel;

public interface MenuItemClickListener {
    boolean onMenuItemClick(MenuModel menu, MenuItem item);
}
