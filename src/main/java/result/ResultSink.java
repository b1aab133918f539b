/*
 * Receives one result value.
 */
package result;

public interface ResultSink {
    void deliver(Object value);
}
