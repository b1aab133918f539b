/* A gallery item: its content uri and a version (e.g. date modified) used as the cache signature. */
package app.gallery;

import android.net.Uri;

public final class MediaEntity {
    private final Uri uri;
    public final long version;

    public MediaEntity(Uri uri, long version) {
        this.uri = uri;
        this.version = version;
    }

    public Uri source() {
        return uri;
    }
}
