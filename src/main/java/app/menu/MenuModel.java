/*
 * A menu whose items a MenuCallback enables.
 */
package app.menu;

public interface MenuModel {
}
