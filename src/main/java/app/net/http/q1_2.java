/*
 * A media period that reports to a p1_2.
 */
package app.net.http;

public interface q1_2 {
}
