package app.common;

/** The clock a player's analytics timestamps come from. */
public interface ClockSource {
}
