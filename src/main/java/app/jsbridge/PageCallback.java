/*
 * What the H5 pay page tells its activity: a title (or error text) and the pay result.
 */
package app.jsbridge;

public interface PageCallback {
    void showTitle(String title);

    void finishWithResult(int res);
}
