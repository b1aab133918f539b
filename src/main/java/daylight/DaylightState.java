package daylight;

/** Cached sunrise/sunset state: whether it is night and until when that holds. */
public final class DaylightState {
}
