package com.tencent.gcloud.gpm.portal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Ids of the running GPM session: a fresh session id per init and a device-wide id kept in "apm_cfg". */
public class SessionState {
    private static final SessionState sInstance = new SessionState();
    private String mSessionId = "";
    private String mUniversalSessionId = "";
    private boolean mDomCDNDisabled;

    public static SessionState getInstance() {
        return sInstance;
    }

    public synchronized void initSessionState(Context context, String appId, String bundleId, String distVersion,
                                              int buildVersion, String appKey, boolean debug) {
        mSessionId = UUID.randomUUID().toString();
        SharedPreferences sp = context.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
        mUniversalSessionId = sp.getString("apm_device_uuid", null);
        if (mUniversalSessionId == null) {
            mUniversalSessionId = UUID.randomUUID().toString();
            sp.edit().putString("apm_device_uuid", mUniversalSessionId).commit();
        }
    }

    public String getSessionId() { return mSessionId; }

    public String getUniversalSessionId() { return mUniversalSessionId; }

    /** Reports then go to the overseas upload address instead of the domestic CDN one. */
    public void disableDomCDNURL() { mDomCDNDisabled = true; }

    public boolean isDomCDNDisabled() { return mDomCDNDisabled; }
}
