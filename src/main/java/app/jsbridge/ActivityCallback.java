/*
 * The H5 pay activity as seen by the chrome client (alerts and progress).
 */
package app.jsbridge;

public interface ActivityCallback {
}
