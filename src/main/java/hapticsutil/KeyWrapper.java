/*
 * Haptics util singleton: holds the Huawei haptics adapter once the game kit has set it up.
 */
package hapticsutil;

public final class KeyWrapper {
    private static final KeyWrapper instance = new KeyWrapper();
    public Object adapter;

    public static KeyWrapper getInstance() {
        return instance;
    }
}
