/*
 * The host a fragment part is bound to.
 */
package app.host;

public interface HostBinding {
}
