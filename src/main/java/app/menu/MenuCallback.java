/*
 * Decides whether menu items are enabled and hears their state changes.
 */
package app.menu;

public interface MenuCallback {
    boolean isEnabled(MenuModel menu);

    void onStateChanged(MenuModel menu, boolean enabled);
}
