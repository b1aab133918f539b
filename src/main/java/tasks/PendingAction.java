/*
 * Delayed submenu opening of a cascading popup: closes the popup shown after the hovered one, then
 * opens the hovered item's submenu.
 */
package tasks;

import app.collect.TaggedHolder;
import app.menu.MenuModel;
import menu.MenuEntry;
import menu.PopupInfo;

public final class PendingAction implements Runnable {
    private final PopupInfo next;
    private final MenuEntry item;
    private final MenuModel menu;

    public PendingAction(TaggedHolder owner, PopupInfo next, MenuEntry item, MenuModel menu) {
        this.next = next;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void run() {
        if (next != null) {
            next.menu.close(false);
        }
        if (item.isEnabled() && item.hasSubMenu()) {
            menu.performItemAction(item, 4);
        }
    }
}
