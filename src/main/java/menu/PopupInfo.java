/*
 * One shown popup of a cascading menu.
 */
package menu;

import app.menu.MenuModel;

public class PopupInfo {
    public MenuModel menu;
}
