/* Share channels of the web views' share menu, the browser "share", and the share result toast. */
package com.syrotro.gcloud.msdk.pelronix.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.util.ArrayList;
import java.util.List;

public final class ShareManager {
    static final String ALL = "WeChat,Moment,QQ,Qzone,Facebook,Browser";

    private ShareManager() {}

    public static void shareToBrowser(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException | NullPointerException e) {
            MSDKLog.e("", "no browser for " + url);
        }
    }

    /** The channels named in the comma-separated list (all when empty, none for "NONE"). */
    public static List<ShareAdapter.ItemData> getShareListData(Context context, String channels) {
        List<ShareAdapter.ItemData> list = new ArrayList<>();
        if ("NONE".equals(channels)) return list;
        for (String c : (channels == null || channels.trim().isEmpty() ? ALL : channels).split(",")) {
            if (!c.trim().isEmpty()) list.add(new ShareAdapter.ItemData(c.trim()));
        }
        return list;
    }

    public static void showToast(Context context, int retCode) {
        Toast.makeText(context, retCode == 0 ? "Shared" : "Share failed (" + retCode + ")", Toast.LENGTH_SHORT).show();
    }
}
