/*
 * Holds the fold-screen section of a cloud config response in a static field. loadFoldScreenData
 * stores it, and getFoldScreenData returns it, which is null until a load has run.
 */
package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

public abstract class FoldScreenCloudData {

    private static final String TAG = CloudConstants.APP_PREFIX + "_foldScreenCloudData";

    private static JSONObject foldScreenData = null;

    /**
     * 获取折叠屏自适应云控
     *
     * @return JSONObject
     */
    public static JSONObject getFoldScreenData() {
        return foldScreenData;
    }

    /**
     * 存储折叠屏自适应云控
     *
     * @param resultInfo 云控的所有下发参数
     * @return 是否存储成功
     */
    public static boolean loadFoldScreenData(JSONObject resultInfo) {
        if (resultInfo == null) {
            return false;
        }

        try {
            // optJSONObject yields null when the key is missing or is not an object, so a response
            // without that section clears earlier data and still returns true.
            JSONObject cloudData = resultInfo.optJSONObject("foldScreenCloudData");
            foldScreenData = cloudData;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
