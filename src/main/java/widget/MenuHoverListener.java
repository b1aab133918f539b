/*
 * Hover over popup menu items: entering an item schedules its submenu, leaving cancels it.
 */
package widget;

import android.view.MenuItem;

import app.menu.MenuModel;
import menu.MenuEntry;

public interface MenuHoverListener {
    void cancelPending(MenuModel menu, MenuItem item);

    void scheduleShow(MenuModel menu, MenuEntry child);
}
