/*
 * Marker of objects handed to a host as hooks.
 */
package app.hooks;

public interface Hook {
}
