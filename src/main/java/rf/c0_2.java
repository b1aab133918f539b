package rf;

/** An HTTP response: status code c, headers f, body g (null when there is none). */
public final class c0_2 {
    public final int c;
    public final m_2 f;
    public final e0_2 g;

    c0_2(int code, m_2 headers, e0_2 body) {
        c = code;
        f = headers;
        g = body;
    }
}
