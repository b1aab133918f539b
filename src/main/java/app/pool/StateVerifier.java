/*
 * Tracks whether a pooled object has been handed back, so use after release fails fast.
 */
package app.pool;

public final class StateVerifier {
    private volatile boolean recycled;

    public void throwIfRecycled() {
        if (recycled) {
            throw new IllegalStateException("Already released");
        }
    }

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }
}
