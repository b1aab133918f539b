/*
 * Identifies a media period by its uid.
 */
package media;

public final class PeriodId {
    public final Object uid;

    public PeriodId(Object uid) {
        this.uid = uid;
    }
}
