/*
 * A menu whose items a MenuCallback enables.
 */
package app.menu;

public interface MenuModel {
    /** The top menu of a submenu chain (this menu when it has no parent). */
    MenuModel getRootMenu();

    void close(boolean allMenusAreClosing);

    /** Runs the item's action, e.g. opening its submenu; true when something was done. */
    boolean performItemAction(android.view.MenuItem item, int flags);
}
