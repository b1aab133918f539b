/*
 * One popup: the scene it shows in, its content (HTML page, rich text or plugin at uri, kept in
 * the popup html folder under its sig), how often it shows, its publish time and the URLs that
 * check its condition and take its reports. Configs of the same scene type sort newest first.
 */
package com.syrotro.gcloud.msdk.popup.config;

import android.content.Context;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKCloneable;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class MSDKPopupConfig implements MSDKCloneable<MSDKPopupConfig>, Comparable<MSDKPopupConfig> {
    private static final String ASSETS_URI_PREFIX = "asset://";

    public enum SceneType {
        ERROR(-1), LOGIN(1), LOGOUT(2), CUSTOM(3);

        public final int id;

        SceneType(int id) {
            this.id = id;
        }

        static SceneType valueOf(int id) {
            for (SceneType t : values()) if (t.id == id) return t;
            return ERROR;
        }
    }

    public enum Frequency {
        ALWAYS(0), ONCE(1);

        public final int id;

        Frequency(int id) {
            this.id = id;
        }

        static Frequency valueOf(int id) {
            return id == ONCE.id ? ONCE : ALWAYS;
        }
    }

    public enum ContentType {
        UNKNOWN(0), HTML(1), RICH_TEXT(2), PLUGIN(3);

        public final int id;

        ContentType(int id) {
            this.id = id;
        }

        static ContentType valueOf(int id) {
            for (ContentType t : values()) if (t.id == id) return t;
            return UNKNOWN;
        }
    }

    public String scene;
    public SceneType sceneType = SceneType.ERROR;
    public String popID;
    public String checkUrl;
    public String reportUrl;
    public String uri;
    public long publishTime;
    public Frequency frequency = Frequency.ALWAYS;
    public String sig;
    public ContentType contentType = ContentType.UNKNOWN;
    private boolean valid;

    /** The config in json, or null when it has no scene or no known scene type. */
    public static MSDKPopupConfig parse(JSONObject json) {
        MSDKPopupConfig c = new MSDKPopupConfig();
        c.scene = json.optString("scene");
        c.sceneType = SceneType.valueOf(json.optInt("scene_type", -1));
        c.popID = json.optString("pop_id");
        c.checkUrl = json.optString("check_url");
        c.reportUrl = json.optString("report_url");
        c.uri = json.optString("uri");
        c.publishTime = json.optLong("publish_time");
        c.frequency = Frequency.valueOf(json.optInt("frequency"));
        c.sig = json.optString("sig");
        c.contentType = ContentType.valueOf(json.optInt("content_type"));
        if (TextUtils.isEmpty(c.scene) || c.sceneType == SceneType.ERROR) {
            MSDKPopupLog.e("MSDKPopupConfig.parse: no scene or scene type in " + json);
            return null;
        }
        return c;
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject().put("scene", scene).put("scene_type", sceneType.id).put("pop_id", popID)
                    .put("check_url", checkUrl).put("report_url", reportUrl).put("uri", uri)
                    .put("publish_time", publishTime).put("frequency", frequency.id).put("sig", sig)
                    .put("content_type", contentType.id);
        } catch (JSONException e) {
            MSDKPopupLog.e("MSDKPopupConfig.toJSONObject err: " + e);
            return null;
        }
    }

    @Override
    public MSDKPopupConfig clone() {
        MSDKPopupConfig c = new MSDKPopupConfig();
        c.copy(this);
        return c;
    }

    public void copy(MSDKPopupConfig o) {
        scene = o.scene;
        sceneType = o.sceneType;
        popID = o.popID;
        checkUrl = o.checkUrl;
        reportUrl = o.reportUrl;
        uri = o.uri;
        publishTime = o.publishTime;
        frequency = o.frequency;
        sig = o.sig;
        contentType = o.contentType;
        valid = o.valid;
    }

    public boolean isAssetsConfig() {
        return uri != null && uri.startsWith(ASSETS_URI_PREFIX);
    }

    public static File getHtmlFileDir(Context context) {
        return new File(context.getFilesDir(), "popup" + File.separator + "html");
    }

    public String getPopupFilePath(Context context) {
        return new File(getHtmlFileDir(context), sig).getAbsolutePath();
    }

    /** A config is usable when its content ships in the assets or has been downloaded. */
    public boolean checkLegality(Context context) {
        valid = isAssetsConfig() || (!TextUtils.isEmpty(sig) && new File(getPopupFilePath(context)).isFile());
        return valid;
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public int compareTo(MSDKPopupConfig o) {
        return Long.compare(o.publishTime, publishTime);
    }
}
