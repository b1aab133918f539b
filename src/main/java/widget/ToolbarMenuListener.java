/*
 * Listener a toolbar hands its menu events to (the action bar's bridge).
 */
package widget;

public interface ToolbarMenuListener {
}
