package eventstore;

/** Store of events waiting for upload. */
public interface EventStore {
}
