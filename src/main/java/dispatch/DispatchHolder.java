/*
 * The process-wide HttpDNS scheduler, on the main looper.
 */
package dispatch;

import android.os.Handler;
import android.os.Looper;

import handlers.HandlerScheduler;

public final class DispatchHolder {
    public static final HandlerScheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()));
}
