/*
 * Builds a fresh map of five reporting fields on each call: the SDK version name, the app id and
 * open id from ConfigManager, and the network type and bundle id read through the stored Context.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;

import com.tencent.gcloud.httpdns.core.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

public final class CommonParams {
  private Context context;

  public CommonParams(Context context) {
    this.context = context;
  }

  public Map<String, String> getReportParams() {
    Map<String, String> params = new HashMap<>(6);
    params.put("sdk_Version", BuildConfig.VERSION_NAME);
    params.put("appID", ConfigManager.getAppId());
    params.put("userID", ConfigManager.getOpenId());
    params.put("netType", DeviceUtils.getNetworkType(context));
    params.put("bundle_id", HttpDnsUtils.getBundleId(context));
    return params;
  }
}
