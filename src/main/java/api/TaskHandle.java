package api;

/** Handle of a started task. */
public final class TaskHandle {
}
