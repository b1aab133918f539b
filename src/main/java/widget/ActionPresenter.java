/*
 * Presenter of an action menu: the menu it shows and who hears it close or open submenus.
 */
package widget;

import app.menu.MenuModel;
import menu.PresenterCallback;

public class ActionPresenter {
    public MenuModel menu;
    public PresenterCallback callback;
}
