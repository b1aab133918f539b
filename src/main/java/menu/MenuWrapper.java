package menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuWrapperFactory;

/** A framework Menu over a support menu. */
public final class MenuWrapper implements Menu {
    private final Menu m;

    public MenuWrapper(Context context, MenuImpl menu) {
        m = MenuWrapperFactory.wrapSupportMenu(context, menu);
    }

    @Override public MenuItem add(CharSequence t) { return m.add(t); }
    @Override public MenuItem add(int t) { return m.add(t); }
    @Override public MenuItem add(int g, int i, int o, CharSequence t) { return m.add(g, i, o, t); }
    @Override public MenuItem add(int g, int i, int o, int t) { return m.add(g, i, o, t); }
    @Override public SubMenu addSubMenu(CharSequence t) { return m.addSubMenu(t); }
    @Override public SubMenu addSubMenu(int t) { return m.addSubMenu(t); }
    @Override public SubMenu addSubMenu(int g, int i, int o, CharSequence t) { return m.addSubMenu(g, i, o, t); }
    @Override public SubMenu addSubMenu(int g, int i, int o, int t) { return m.addSubMenu(g, i, o, t); }
    @Override public int addIntentOptions(int g, int i, int o, ComponentName c, Intent[] s, Intent in, int f, MenuItem[] r) {
        return m.addIntentOptions(g, i, o, c, s, in, f, r);
    }
    @Override public void removeItem(int id) { m.removeItem(id); }
    @Override public void removeGroup(int g) { m.removeGroup(g); }
    @Override public void clear() { m.clear(); }
    @Override public void setGroupCheckable(int g, boolean c, boolean e) { m.setGroupCheckable(g, c, e); }
    @Override public void setGroupVisible(int g, boolean v) { m.setGroupVisible(g, v); }
    @Override public void setGroupEnabled(int g, boolean e) { m.setGroupEnabled(g, e); }
    @Override public boolean hasVisibleItems() { return m.hasVisibleItems(); }
    @Override public MenuItem findItem(int id) { return m.findItem(id); }
    @Override public int size() { return m.size(); }
    @Override public MenuItem getItem(int i) { return m.getItem(i); }
    @Override public void close() { m.close(); }
    @Override public boolean performShortcut(int k, KeyEvent e, int f) { return m.performShortcut(k, e, f); }
    @Override public boolean isShortcutKey(int k, KeyEvent e) { return m.isShortcutKey(k, e); }
    @Override public boolean performIdentifierAction(int id, int f) { return m.performIdentifierAction(id, f); }
    @Override public void setQwertyMode(boolean q) { m.setQwertyMode(q); }
}
