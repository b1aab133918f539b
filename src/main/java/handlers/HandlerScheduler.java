/*
 * Delayed HttpDNS work on one Handler: pendingTasks maps a task key to the runnable posted for it,
 * so a network change can take the posted runnables back (EmbedTask's default type).
 */
package handlers;

import android.os.Handler;

import java.util.concurrent.ConcurrentHashMap;

public final class HandlerScheduler {
    public final ConcurrentHashMap<Runnable, Runnable> pendingTasks = new ConcurrentHashMap<>();
    public final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }
}
