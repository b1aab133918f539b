package com.syrotro.gcloud.msdk.pelronix.webview;

import android.net.Network;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Plain GET over a given network (the cellular one for the phone-number check). */
public final class Http {
    private Http() {}

    /**
     * The response body; for a redirect, the status line and Location header ("HTTP/1.1 302 ...\r\n
     * Location: url"), which the caller follows itself; "" when the request fails.
     */
    public static String doGet(String urlStr, Network network) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) (network != null ? network.openConnection(url) : url.openConnection());
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setInstanceFollowRedirects(false);
            int code = conn.getResponseCode();
            if (code >= 300 && code < 400) {
                return "HTTP/1.1 " + code + " " + conn.getResponseMessage() + "\r\nLocation: " + conn.getHeaderField("Location") + "\r\n";
            }
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) return "";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            MSDKLog.e("", "doGet failed: " + e);
            return "";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
