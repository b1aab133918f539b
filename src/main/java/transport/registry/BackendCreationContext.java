/*
 * What a backend factory gets to build a backend: the app context, two clocks and the backend name.
 */
package transport.registry;

import android.content.Context;

import clock.Clock;

public final class BackendCreationContext {
    public final Context applicationContext;
    public final Clock wallClock;
    public final Clock monotonicClock;
    public final String backendName;

    public BackendCreationContext(Context applicationContext, Clock wallClock, Clock monotonicClock, String backendName) {
        this.applicationContext = applicationContext;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.backendName = backendName;
    }
}
