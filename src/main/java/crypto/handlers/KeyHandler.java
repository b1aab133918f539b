/*
 * A handle on a keyset; DefaultKeyHandler is the plain one and KeyHandlerWrapper pairs one with an id.
 */
package crypto.handlers;

public interface KeyHandler {
}
