/*
 * Implementation of KeyHandler that declares no members of its own.
 */
package crypto.keyset;

import crypto.handlers.KeyHandler;

public final class DefaultKeyHandler implements KeyHandler {
}
