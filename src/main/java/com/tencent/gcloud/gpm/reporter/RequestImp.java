package com.tencent.gcloud.gpm.reporter;

import android.content.Context;

import com.tencent.gcloud.gpm.apm.NetworkUtil;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * PerfSight networking report: posts the session's app, user and device to the upload address and
 * stores the cloud config the server answers (read by APMCCStrategy at the next init).
 */
public class RequestImp {
    /** The upload address: set by SetPerfSightUploadURL (the host setting); null sends nothing. */
    private static volatile String sUploadUrl;
    private static Context sContext;
    private static String sAppId;
    private static String sOpenId;
    private static DeviceInfoHelper sDeviceInfo;

    public static void SetUploadURL(String url) {
        sUploadUrl = url;
    }

    public static synchronized void initOnce(Context context, String appId, String openId, DeviceInfoHelper deviceInfo) {
        if (sContext != null) return;
        sContext = context;
        sAppId = appId;
        sOpenId = openId;
        sDeviceInfo = deviceInfo;
    }

    /** Returns the HTTP status; saveConfig keeps a good answer as the cloud config. */
    public static int reportNetWorkByPerfSight(boolean saveConfig) throws Exception {
        String url = sUploadUrl;
        SessionState session = SessionState.getInstance();
        JSONObject body = new JSONObject()
                .put("appId", sAppId).put("openId", sOpenId)
                .put("session", session.getSessionId()).put("device", session.getUniversalSessionId())
                .put("bundle", sDeviceInfo.mBundleId).put("version", sDeviceInfo.mAppDistVersion)
                .put("model", sDeviceInfo.mModel).put("network", NetworkUtil.getNetworkState(sContext).getRight())
                .put("oversea", session.isDomCDNDisabled());
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            if (code != 200) {
                GPMLogger.e("networking report refused: " + code);
                return code;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            String cc = buf.toString("UTF-8");
            new JSONObject(cc); // only a JSON answer is kept
            if (saveConfig) {
                sContext.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE).edit().putString("apm_cc", cc).commit();
            }
            return code;
        } finally {
            conn.disconnect();
        }
    }
}
