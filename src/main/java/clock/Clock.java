/*
 * A source of the current time in milliseconds.
 */
package clock;

public interface Clock {
}
