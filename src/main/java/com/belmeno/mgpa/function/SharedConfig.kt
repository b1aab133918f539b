/*
 * Reads fold-screen and input-key switches from a cloud config file cached on disk. Both flag
 * getters load the local file lazily whenever AppConfigManager holds no cloud config, then return
 * the flags stored in DataRecorder. The loader decrypts non-JSON content, sets both flags from the
 * "switch" object and passes the same object on to the fold-screen and feature-gate holders.
 */
package com.belmeno.mgpa.function

import com.belmeno.mgpa.gradish.AppConfigManager
import com.belmeno.mgpa.gradish.CloudConstants
import com.belmeno.mgpa.gradish.FeatureGate
import com.belmeno.mgpa.gradish.FoldScreenCloudData
import com.belmeno.mgpa.toolkit.model.DataRecorder
import com.belmeno.mgpa.toolkit.util.FileUtil
import com.belmeno.mgpa.toolkit.util.LogUtil
import com.belmeno.mgpa.toolkit.util.SdkUtil
import com.belmeno.mgpa.toolkit.util.StringUtil
import java.io.File
import org.json.JSONObject

/**
 * 配置/云控 辅助类
 */
object SharedConfig {

    /**
     * 获取折叠屏云控配置
     */
    fun getFoldScreenConfig(): JSONObject {
        return FoldScreenCloudData.getFoldScreenData()
    }

    /**
     * 是否开启了区分按键
     */
    fun isInputKeyOpen(): Boolean {
        // While the cloud config stays null or empty, every call re-reads the file from disk.
        if (AppConfigManager.getInstance().cloudConfig == null) {
            loadLocalCloudConfig()
        }
        return DataRecorder.FeatureStatus.inputKey
    }

    /**
     * 是否开启折叠屏
     */
    fun isFoldScreenOpen(): Boolean {
        if (AppConfigManager.getInstance().cloudConfig == null) {
            loadLocalCloudConfig()
        }
        return DataRecorder.FeatureStatus.foldScreen
    }

    /**
     * 加载本地配置
     */
    fun loadLocalCloudConfig() {
        try {
            val path =
                SdkUtil.getCacheDir() + File.separator + CloudConstants.CLOUD_EXT
            if (FileUtil.checkFileExsits(path)) {
                var cloudWrap = FileUtil.readFile(path)
                if (!cloudWrap.isNullOrEmpty()) {
                    // Content that is not valid JSON is assumed to be encrypted; if decryption
                    // does not yield valid JSON, the JSONObject constructor throws and the catch
                    // below handles it.
                    if (!StringUtil.isJSONValid(cloudWrap)) {
                        cloudWrap = SdkUtil.AESdecrypt(cloudWrap)
                    }

                    val json = JSONObject(cloudWrap)
                    val switchJson = json.optJSONObject("switch")
                    val flagJson = json.optJSONObject("switch")
                    // A missing "switch" object or a missing key leaves the flag false, not
                    // unchanged.
                    DataRecorder.FeatureStatus.foldScreen =
                        switchJson?.optBoolean("foldScreenSupport") ?: false
                    DataRecorder.FeatureStatus.inputKey =
                        switchJson?.optBoolean("inputKey") ?: false

                    FoldScreenCloudData.loadFoldScreenData(flagJson)
                    FeatureGate.refreshLocalCloudData(flagJson)

                    LogUtil.print(
                        "loadLocalCloudConfig: foldscreen: ${DataRecorder.FeatureStatus.foldScreen} " +
                            ", inputkey: ${DataRecorder.FeatureStatus.inputKey}"
                    )
                }
            }
        } catch (e: Throwable) {
            // Every failure, including a missing directory, a read error, a bad decryption or bad
            // parsing, is printed and swallowed, so callers read whatever flag values DataRecorder
            // already holds.
            e.printStackTrace()
        }
    }
}
