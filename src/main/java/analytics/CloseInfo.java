/*
 * Data of a close/disable event: why it closed.
 */
package analytics;

public final class CloseInfo {
    public final int reason;

    public CloseInfo(int reason) {
        this.reason = reason;
    }
}
