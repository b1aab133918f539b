/*
 * Centauri network sender: posts a request's form body to its url on a worker thread and reports the
 * outcome to the callback; holds what the request hooks read (key cache helper, secret, crypto key).
 * The hooks (ResponseHandler modes 0-3) prepare each request and see each result after the filter.
 */
package app.network.handler;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.helpers.MultiRoleHelper;
import app.keyset.AppRequest;
import app.keyset.NetworkReporter;
import app.network.http.HttpResult;
import app.network.http.ResultListener;
import stats.PerfMonitor;

public class NetworkSender {
    public final Context context;
    public final NetworkReporter reporter;
    /** Key cache: primary/secondary/tertiary maps keyed offerId_openId. */
    public final MultiRoleHelper helper = new MultiRoleHelper(0);
    public String secret;
    public String cryptoKey;
    public ReportCallback listener;
    public final ResultListener[] hooks = {new ResponseHandler(this, 0), new ResponseHandler(this, 1),
            new ResponseHandler(this, 2), new ResponseHandler(this, 3)};
    public final ResponseInterceptor interceptor = new ResponseFilter(this);
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public NetworkSender(Context context) {
        this.context = context;
        this.reporter = new NetworkReporter(this);
    }

    public void send(AppRequest request, ReportCallback callback) {
        worker.execute(() -> {
            // Timed under the request's hash code; NetworkReporter.report reads it.
            PerfMonitor.start(String.valueOf(request.hashCode()));
            for (ResultListener hook : hooks) hook.prepareRequest(request);
            HttpResult result = new HttpResult();
            result.request = request;
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) new URL(request.buildUrl()).openConnection();
                c.setConnectTimeout(15000);
                c.setReadTimeout(15000);
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(request.formBody().getBytes(StandardCharsets.UTF_8));
                }
                int code = result.code = c.getResponseCode();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                }
                c.disconnect();
                result.body = body.toString("UTF-8");
            } catch (Exception e) {
                result.error = e;
            } finally {
                if (c != null) c.disconnect();
            }
            result = interceptor.filter(request, result);
            for (ResultListener hook : hooks) hook.handleResponse(request, result);
            for (ResultListener hook : hooks) hook.onResult(result.resultInfo.code, result.code, request);
            NetResponse response = result.error != null ? new NetResponse(request, -1, String.valueOf(result.error))
                    : new NetResponse(request, result.code == 200 ? 0 : result.code, result.body);
            if (response.returnCode == 0) {
                callback.onSuccess(response);
            } else {
                callback.onFailure(response);
            }
        });
    }
}
