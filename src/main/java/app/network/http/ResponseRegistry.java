/*
 * Listeners that get every HTTP result.
 */
package app.network.http;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ResponseRegistry {
    public final CopyOnWriteArrayList<ResponseListener> listeners = new CopyOnWriteArrayList<>();
}
