package scheduling;

/** Conditions an upload job may require. */
public enum JobFlag {
    NETWORK_UNMETERED,
    DEVICE_IDLE,
    DEVICE_CHARGING
}
