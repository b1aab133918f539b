package app.common;

/** What to do with each listener of a listener set. */
public interface ListenerAction {
    void invoke(Object listener);
}
