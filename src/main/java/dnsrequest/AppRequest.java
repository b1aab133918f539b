/* The HttpDNS request context of the MSDK resolver; getInstance creates it on first use. */
package dnsrequest;

public final class AppRequest {
    private static volatile AppRequest instance;

    private AppRequest() {}

    public static AppRequest getInstance() {
        if (instance == null) {
            synchronized (AppRequest.class) {
                if (instance == null) instance = new AppRequest();
            }
        }
        return instance;
    }
}
