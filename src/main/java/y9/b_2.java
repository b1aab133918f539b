package y9;

import java.nio.charset.StandardCharsets;

import java.util.ArrayList;

import rf.m_2;
import rf.z_2;

/** Builds an HTTP request: z(url), headers c, r(method, body), a() builds. */
public final class b_2 {
    public final int kind;
    private String url;
    private String method = "GET";
    private byte[] body;
    public c2.d_2 c = new c2.d_2(5);
    /** GameKit role (DelegatingAdapter.onPhoneInfoUpdated): b the Handler told, e the last phone info. */
    public Object b;
    public Object e;

    public b_2(int kind) {
        this.kind = kind;
    }

    public void z(String url) {
        this.url = url;
    }

    public void r(String method, String body) {
        this.method = method;
        this.body = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    public z_2 a() {
        if (url == null) {
            throw new IllegalStateException("url == null");
        }
        return new z_2(url, method, new m_2(new ArrayList<>(c.a)), body);
    }
}
