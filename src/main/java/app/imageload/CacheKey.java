/*
 * A cache key: feeds its identifying bytes into a digest; equals and hashCode must agree with it.
 */
package app.imageload;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface CacheKey {
    Charset CHARSET = Charset.forName("UTF-8");

    void updateDigest(MessageDigest messageDigest);
}
