/* URI helper of the stream requests. */
package app.media;

import android.net.Uri;

import java.net.URI;

public final class AppRequest {
    private AppRequest() {
    }

    /** Resolves reference against base (RFC 3986), as a Uri. */
    public static Uri resolveToUri(String base, String reference) {
        if (base == null || base.isEmpty()) {
            return Uri.parse(reference);
        }
        return Uri.parse(URI.create(base).resolve(reference).toString());
    }
}
