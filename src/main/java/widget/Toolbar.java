/*
 * The app's own toolbar role: holds the menu listener an action bar installs.
 */
package widget;

public class Toolbar {
    public ToolbarMenuListener G;
}
