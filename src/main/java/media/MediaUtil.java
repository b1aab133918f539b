/*
 * Shared media constants.
 */
package media;

public final class MediaUtil {
    public static final byte[] EMPTY_BYTES = new byte[0];

    private MediaUtil() {
    }
}
