/*
 * A permission request's config: the Application (first) and the StatusFactory (second).
 */
package request;

import kotlin.Pair;

public final class PermissionRequest {
    public final Pair<Object, Object> config;

    public PermissionRequest(Pair<Object, Object> config) {
        this.config = config;
    }
}
