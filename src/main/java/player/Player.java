/*
 * The player whose analytics a finished release reports to (owner.analytics).
 */
package player;

public final class Player {
    public Owner owner;

    public static final class Owner {
        public Analytics analytics;
    }

    /** Sends player events stamped with the period the tracker is on. */
    public interface Analytics {
        Object eventTime(media.PeriodId period);

        void sendEvent(Object eventTime, int eventId, Object data);

        Tracker getTracker();

        interface Tracker {
            Object getCurrent();
        }
    }
}
