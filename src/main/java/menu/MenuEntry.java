/*
 * An item of a cascading popup menu.
 */
package menu;

import android.view.MenuItem;

public interface MenuEntry extends MenuItem {
}
