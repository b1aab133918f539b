/*
 * Per-priority scheduling: base delay, largest delay and the job's required conditions.
 */
package scheduling;

import java.util.Set;

public final class ConfigValue {
    public final long delta;
    public final long maxAllowedDelay;
    public final Set<JobFlag> flags;

    public ConfigValue(long delta, long maxAllowedDelay, Set<JobFlag> flags) {
        this.delta = delta;
        this.maxAllowedDelay = maxAllowedDelay;
        this.flags = flags;
    }
}
