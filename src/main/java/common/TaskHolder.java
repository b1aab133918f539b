/*
 * The detection service a WebTask reports to.
 */
package common;

public final class TaskHolder {
    public final Object service;

    public TaskHolder(Object service) {
        this.service = service;
    }
}
