/* Marker type of values that CoreUtils.requireNonNullObject checks. */
package app.common;

public interface RequiredObject {
}
