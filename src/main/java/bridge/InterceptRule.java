/*
 * Display size of the window an embedded view is laid out in, updated by
 * CentauriHelper.updateWindowMetrics.
 */
package bridge;

public class InterceptRule {
    public int widthPx;
    public int heightPx;
    public float density;

    public void updateDisplayMetrics(int widthPx, int heightPx, float density) {
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.density = density;
    }
}
