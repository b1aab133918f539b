/*
 * Stand-in for RAFT's default download and network services over HttpURLConnection and
 * ConnectivityManager; each download runs on its own thread.
 */
package com.tencent.raft.standard.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpDownload implements IRDownload, IRNetwork {
    public static final int ERR_HTTP = -1;
    public static final int ERR_IO = -2;
    public static final int ERR_CANCELED = -3;
    private final Context context;

    public HttpDownload(Context context) {
        this.context = context;
    }

    @Override
    public NetworkStatus getNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) return NetworkStatus.UNKNOWN;
        if (!info.isConnected()) return NetworkStatus.NONE;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkStatus.WIFI : NetworkStatus.MOBILE;
    }

    @Override
    public IDownloadTask startDownload(final String url, final String savePath, final IDownloadCallback callback) {
        final boolean[] canceled = {false};
        new Thread(() -> callback.onComplete(fetch(url, savePath, callback, canceled)), "RaftDownload").start();
        return () -> {
            canceled[0] = true;
            return true;
        };
    }

    private static ResultInfo fetch(String url, String savePath, IDownloadCallback callback, boolean[] canceled) {
        File out = new File(savePath);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            int code = conn.getResponseCode();
            if (code != 200) return new ResultInfo(false, ERR_HTTP, "http " + code, savePath);
            long total = conn.getContentLengthLong(), current = 0;
            if (out.getParentFile() != null) out.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (canceled[0]) {
                        out.delete();
                        return new ResultInfo(false, ERR_CANCELED, "canceled", savePath);
                    }
                    os.write(buf, 0, n);
                    current += n;
                    callback.onProgress(current, total);
                }
            }
            return new ResultInfo(true, 0, null, savePath);
        } catch (Exception e) {
            out.delete();
            return new ResultInfo(false, ERR_IO, String.valueOf(e), savePath);
        }
    }
}
