/* One data request: uri, HTTP method (1 GET), body, headers, byte position and length, cache key and flags. */
package app.request;

import android.net.Uri;

import java.util.Map;

public final class DataRequest {
    public final Uri uri;
    public final int httpMethod;
    public final byte[] body;
    public final Map<?, ?> headers;
    public final long position;
    public final long length;
    public final String key;
    public final int flags;

    public DataRequest(Uri uri, int httpMethod, byte[] body, Map<?, ?> headers, long position, long length, String key, int flags) {
        this.uri = uri;
        this.httpMethod = httpMethod;
        this.body = body;
        this.headers = headers;
        this.position = position;
        this.length = length;
        this.key = key;
        this.flags = flags;
    }
}
