/*
 * Abstracts a recyclable resource, exposing its value, size and class alongside a recycle call.
 */
package app.resource;

/**
 * An interface for wrapping resources that are capable of being recycled.
 */
public interface Resource {
    Object get();
    void recycle();
    int getSize();
    Class getResourceClass();
}
