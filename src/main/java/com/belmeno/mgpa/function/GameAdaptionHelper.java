/*
 * Lets the host call an optional self-adaption module. checkAndStart loads that module by class
 * name and runs its prepare step. The static getters hand out the cached game config JSON, the
 * vendor config JSON and the on/off switch.
 */
package com.belmeno.mgpa.function;

import com.belmeno.mgpa.gradish.AppConfigManager;
import com.belmeno.mgpa.gradish.GameConfig;
import com.belmeno.mgpa.gradish.VendorConfig;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.Reflect;

import org.json.JSONObject;

/**
 * 自适应模式开关模块；在此判断开关
 */

public class GameAdaptionHelper {
    public static void checkAndStart(){
        try {
            // The module is reached by reflection, so it can be absent. Any failure, including a
            // missing class, is only logged.
            Reflect.onClass("com.belmeno.mgpa.selfadaption.GameAdaptionManager")
                    .create()
                    .call("prepare");
        } catch (Exception e) {
            LogUtil.warn("gameadaption module do not exist!");
        }
    }

    public static JSONObject getConfig() {
        return GameConfig.getConfigJson();
    }

    public static JSONObject getVendorConfig() {
        return VendorConfig.getCachedJson();
    }

    public static boolean isFuncOpen(){
        AppConfigManager configManager = AppConfigManager.getInstance();
        return configManager.funcConfig.gameAdaptionOpen;
    }
}
