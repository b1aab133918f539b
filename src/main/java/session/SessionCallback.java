/*
 * Callback of a media DRM session.
 */
package session;

public interface SessionCallback {
}
