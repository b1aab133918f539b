/*
 * Fetches one kind of cloud config from the configured domain on a background thread and hands
 * the body (or the failure) to the callback.
 */
package com.belmeno.mgpa.gradish;

import android.net.Uri;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class CloudConfigRequest {
    public enum ConfigType {
        CloudContrl
    }

    private final ConfigType type;

    public CloudConfigRequest(ConfigType type) {
        this.type = type;
    }

    public void request(ConfigCallback callback) {
        String url = Uri.parse(SdkConfig.INSTANCE.getConfigValue()).buildUpon().appendPath("config")
                .appendQueryParameter("type", type.name())
                .appendQueryParameter("pkg", AppUtil.getGamePackageName()).build().toString();
        TaskExecutor.getInstance().execute(() -> {
            String body = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                try (InputStream in = conn.getInputStream()) {
                    if (conn.getResponseCode() == 200) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                        body = out.toString(StandardCharsets.UTF_8.name());
                    }
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                LogUtil.error("cloud config request failed: " + url + " " + e);
            }
            callback.onResult(body == null ? ResultCode.VMP_NETWORK_ERROR : ResultCode.VMP_SUCCESS, body);
        });
    }
}
