/*
 * One HTTP call over HttpURLConnection: b() executes it, a() cancels it.
 */
package rf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class y_2 implements d_2 {
    private final v_2 client;
    private final z_2 request;
    private volatile HttpURLConnection connection;

    private y_2(v_2 client, z_2 request) {
        this.client = client;
        this.request = request;
    }

    public static y_2 d(v_2 client, z_2 request) {
        return new y_2(client, request);
    }

    /** Executes the call; I/O failures propagate as they are (unchecked here, as from Kotlin callers). */
    public c0_2 b() {
        try {
            return execute();
        } catch (IOException e) {
            throw y_2.<RuntimeException>sneaky(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        throw (T) t;
    }

    private c0_2 execute() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        connection = conn;
        conn.setConnectTimeout(client.connectTimeout);
        conn.setReadTimeout(client.readTimeout);
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod(request.method);
        for (int i = 0; i < request.headers.f(); i++) {
            conn.addRequestProperty(request.headers.d(i), request.headers.g(i));
        }
        if (request.body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request.body);
            }
        }
        int code = conn.getResponseCode();
        List<String> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
            if (e.getKey() != null) {
                for (String v : e.getValue()) {
                    headers.add(e.getKey());
                    headers.add(v);
                }
            }
        }
        InputStream body = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        return new c0_2(code, new m_2(headers), body == null ? null : new e0_2(body));
    }

    public void a() {
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
