/*
 * Reacts to scene changes: when the scene becomes the main UI or the loading scene, it may request
 * cloud control config and, if background pre-download is enabled, refresh the pre-download task.
 * Requests are throttled by two static fields shared by every instance, a last-request time in
 * seconds and a request count. With no cached config, requests are spaced more than 30 seconds
 * apart and capped in number. With a cached config, at most one request is made per day. The
 * callback hands the downloaded text to ConfigParser.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.download.BgPreDownloadHelper;
import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.constant.SceneID;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

public class SceneCloudConfigListener implements DataEventListener {

    /**
     * 主界面或者加载界面触发满足时间和频率限制自动请求云控服务
     */
    public static long lastRequestTime;

    /**
     * 控制云控服务请求频率
     */
    public static long requestCount;

    @Override
    public void onMapData(HashMap map) {

    }

    @Override
    public void onStringData(int key, String value) {

        if (key == KogKey.SCENE.getKey()) {

            //判断主界面是否变化
            if (value.equals(SceneID.MAIN_UI.getSceneID()) || value.equals(SceneID.SCENE_LOAD.getSceneID())) {
                checkAndRequestCloudConfig();
                // This runs on every main-UI or loading-scene change, whether or not a config
                // request was made.
                if (DataRecorder.isBgPreDownloadFuncOpen()) {
                    LogUtil.debug("updateBgPreDownloadNewTask is doing ");
                    BgPreDownloadHelper.getInstance().updateBgPreDownloadNewTask();
                }
            }
        }
    }

    @Override
    public void onFloatData(int key, float[] value) {
    }

    private void checkAndRequestCloudConfig() {

        boolean needToRequestCloudConfig = false;
        // Both values are in seconds. lastRequestTime starts at 0, so the first check sees a very
        // large interval.
        long intervalSinceLastRequest = System.currentTimeMillis() / 1000 - lastRequestTime;
        
        if (AppConfigManager.getInstance().cloudConfig == null) {
            //当前云控缓存为空时，采样逻辑
            if (intervalSinceLastRequest > 30 && requestCount <= 3) {
                needToRequestCloudConfig = true;
            }
        } else {
            // 24 * 60 * 60 = 86400 seconds, so at most one refresh per day once a config exists.
            if (intervalSinceLastRequest > 24 * 60 * 60) {
                needToRequestCloudConfig = true;
            }
        }

        if (needToRequestCloudConfig) {
            // The time and count are updated before the request, so a failed request still counts
            // toward both limits.
            lastRequestTime = System.currentTimeMillis() / 1000;
            requestCount += 1;
            new CloudConfigRequest(CloudConfigRequest.ConfigType.CloudContrl).request(new ConfigCallback() {
                @Override
                public boolean onResult(ResultCode result, String data) {
                    if (result != ResultCode.VMP_SUCCESS) {
                        LogUtil.error("download config failed, result: " + result.getDescription());
                        return false;
                    } else {
                        if (data == null) {
                            LogUtil.error("download config failed, data is null.");
                            return false;
                        }
                        ConfigParser configParser = new ConfigParser();
                        ResultCode resultCode = configParser.parse(data);
                        // Success is reported only if parsing returns VMP_SUCCESS.
                        return resultCode == ResultCode.VMP_SUCCESS;
                    }
                }
            });
        }
    }
}
