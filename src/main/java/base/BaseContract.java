/*
 * Marker contract of CentauriHelper and its subclasses (the accessor and compare-and-set hooks).
 */
package base;

public interface BaseContract {
}
