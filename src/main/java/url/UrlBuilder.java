package url;

/** A url from scheme, host and path (the path may carry the query). */
public final class UrlBuilder {
    public final String scheme;
    public final String host;
    public String path = "";

    public UrlBuilder(String scheme, String host) {
        this.scheme = scheme;
        this.host = host;
    }

    public String build() {
        return scheme + "://" + host + path;
    }
}
