/*
 * State precondition.
 */
package checks;

public final class Guards {
    private Guards() {
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
