/*
 * The push service's parsers and callbacks (built once, in PushHandlers) and its context.
 */
package app.push;

import android.content.Context;

import java.util.List;

public final class HandlerRegistry {
    /** Registries created so far; PushHandlers allows one. */
    public static int instanceCount;
    public List messageHandlers;
    public List callbackHandlers;
    public Context context;
}
