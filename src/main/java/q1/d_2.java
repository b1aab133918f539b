/*
 * Settings of a loader: retries, speed and whether to prefer the fast path.
 */
package q1;

public final class d_2 {
    public final int retries;
    public final float speed;
    public final boolean fast;

    public d_2(int retries, float speed, boolean fast) {
        this.retries = retries;
        this.speed = speed;
        this.fast = fast;
    }
}
