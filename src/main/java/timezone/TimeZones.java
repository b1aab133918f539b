/*
 * Shared time zones.
 */
package timezone;

import java.util.TimeZone;

public final class TimeZones {
    public static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    private TimeZones() {
    }
}
