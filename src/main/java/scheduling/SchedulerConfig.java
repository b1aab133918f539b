/*
 * Upload scheduling per priority. The delay backs off by 3^(attempt-1) times the base delay, capped
 * by the largest delay, and never ends before the backend's next allowed call.
 */
package scheduling;

import java.util.Map;

import priorities.Priority;

public final class SchedulerConfig {
    public final Map<Priority, ConfigValue> configs;

    public SchedulerConfig(Map<Priority, ConfigValue> configs) {
        this.configs = configs;
    }

    public long getScheduleDelay(Priority priority, long nextCallTime, int attemptNumber) {
        ConfigValue config = configs.get(priority);
        long untilNextCall = nextCallTime - System.currentTimeMillis();
        long backoff = config.delta;
        for (int i = 1; i < attemptNumber && backoff < config.maxAllowedDelay; i++) {
            backoff *= 3;
        }
        return Math.max(Math.min(backoff, config.maxAllowedDelay), untilNextCall);
    }
}
