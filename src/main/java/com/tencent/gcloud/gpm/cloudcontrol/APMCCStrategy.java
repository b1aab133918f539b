package com.tencent.gcloud.gpm.cloudcontrol;

import android.content.Context;

import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * APM strategy. Built from the cloud config that the last networking report stored ("apm_cfg" key
 * "apm_cc": {"module":bool, "jstMode":int, "features":{name:bool}}); features it does not name are on,
 * except the opt-in ones below.
 */
public class APMCCStrategy extends CCStrategyTemplate {
    private boolean mModuleEnabled = true;
    private int mJstMode = 0;

    public APMCCStrategy(boolean debug, Context context) {
        for (String f : new String[]{"X86_OPEN_COLLECT", "TRACE_THREAD", "QUALCOMM_GFX", "POST_STEP_EVENT"}) {
            setFeature(f, false);
        }
        String cc = context.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE).getString("apm_cc", null);
        if (cc == null) return;
        try {
            JSONObject json = new JSONObject(cc);
            mModuleEnabled = json.optBoolean("module", true);
            mJstMode = json.optInt("jstMode", 0);
            JSONObject features = json.optJSONObject("features");
            if (features != null) {
                for (Iterator<String> it = features.keys(); it.hasNext(); ) {
                    String name = it.next();
                    setFeature(name, features.getBoolean(name));
                }
            }
        } catch (Exception e) {
            GPMLogger.e("bad cloud config: " + e.getMessage());
        }
        if (debug) GPMLogger.i("cloud config: " + cc);
    }

    public boolean checkModuleEnabled() { return mModuleEnabled; }

    public int getJstMode() { return mJstMode; }

    public void resetEnabledQualcommGfx(boolean enabled) { setFeature("QUALCOMM_GFX", enabled); }

    public void enableApmStepEvent() { setFeature("POST_STEP_EVENT", true); }
}
