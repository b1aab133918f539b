/*
 * Kinds of message the SDK sends back to the game.
 */
package com.belmeno.mgpa.toolkit.constant;

public enum CallbackKey {
    VENDOR, PRE_DOWNLOAD_SERVICE, INPUT_KEY
}
