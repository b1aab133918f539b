/*
 * Watches where an AudioTrack is routed: the handler route changes are handled on, the listener
 * registered with the track, and the holder of the capabilities owner.
 */
package media;

public final class AudioRouteHolder {
    public Object routeListener;
    public Object holder;
    public Object handler;
}
