/*
 * Holds no state; the constructor takes a key handler and an integer id.
 */
package crypto.keyset;

import crypto.handlers.KeyHandler;

public final class KeyHandlerWrapper {

  public KeyHandlerWrapper(KeyHandler keysetHandle, int keysetHandleId) {
  }
}
