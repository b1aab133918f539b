package rf;

/** A built HTTP request. */
public final class z_2 {
    public final String url;
    public final String method;
    public final m_2 headers;
    public final byte[] body;

    public z_2(String url, String method, m_2 headers, byte[] body) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
    }
}
