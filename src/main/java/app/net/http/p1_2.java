/*
 * Callback of a media period: d when it wants to continue loading, i when it is prepared.
 */
package app.net.http;

public interface p1_2 {
    void d(q1_2 source);

    default void i(Object period) {
    }
}
