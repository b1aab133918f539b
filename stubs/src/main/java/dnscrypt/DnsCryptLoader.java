// Stand-in for the HttpDNS native library loader: reading status loads it (the crypt front is the Jni stand-in).
package dnscrypt;

public final class DnsCryptLoader {
    /** 1 once the crypt library is ready. */
    public static final int status = 1;

    private DnsCryptLoader() {
    }
}
