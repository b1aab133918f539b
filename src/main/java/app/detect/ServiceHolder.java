/*
 * The detect task whose report callbacks reach the detect service (task holds a ServiceRef).
 */
package app.detect;

public final class ServiceHolder {
    public Object task;

    public ServiceHolder(Object task) {
        this.task = task;
    }
}
