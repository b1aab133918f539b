/*
 * Immutable key that adds a label and a URL to the inherited key. Equality and hashing use all
 * three fields, but the text form leaves out the label.
 */
package app.urlkey;

import java.util.Objects;

public final class UrlKey extends KeyBase {
    public final String label;
    public final String url;

    public UrlKey(String key, String label, String url) {
        super(key);
        this.label = label;
        this.url = url;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean same = true;
        if (this == obj) {
            return true;
        }
        // Only an exact UrlKey can match. Label and url may be null on either side and are
        // compared with Objects.equals.
        if (obj != null && UrlKey.class == obj.getClass()) {
            UrlKey urlKey = (UrlKey) obj;
            if (!this.key.equals(urlKey.key) || !Objects.equals(this.label, urlKey.label) || !Objects.equals(this.url, urlKey.url)) {
                same = false;
            }
            return same;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The helper call seeds the hash from key with 527 and 31. Label and url are then folded
        // in as (h + label) * 31 + url, and a null field counts as 0.
        int hashCode = com.tencent.beacon.core.wup.d_2.h(527, 31, this.key);
        hashCode = (hashCode + (this.label != null ? this.label.hashCode() : 0)) * 31;
        return hashCode + (this.url != null ? this.url.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return this.key + ": url=" + this.url;
    }
}
