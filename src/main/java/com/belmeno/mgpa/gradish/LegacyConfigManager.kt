/*
 * Loads a key/value properties file from the SDK cache directory and answers string and boolean
 * lookups from it. On first use the file is seeded by copying a bundled asset. loadLocalConfig
 * must run before the getters return anything but their defaults. A read-write lock lets lookups
 * run concurrently while a load holds exclusive access to the shared Properties table.
 */
package com.belmeno.mgpa.gradish

import com.belmeno.mgpa.toolkit.util.AppUtil
import com.belmeno.mgpa.toolkit.util.CloserUtil
import com.belmeno.mgpa.toolkit.util.LogUtil
import com.belmeno.mgpa.toolkit.util.SdkUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Properties
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock

object LegacyConfigManager {
    private val TAG = "${CloudConstants.APP_PREFIX}_V1LocalConfig"
    private val assetConfigFileName: String = "${CloudConstants.PLATFORM_TAG}Config.ini"
    /**
     * The cached copy keeps the same file name as the asset; only the directory differs.
     */
    private val localConfigFileName: String = assetConfigFileName
    /**
     * The asset sits in a subdirectory named by the platform tag.
     */
    private val assetConfigPath = "${CloudConstants.PLATFORM_TAG}${File.separator}$localConfigFileName"

    
    private val lock = ReentrantReadWriteLock()
    /**
     * Properties.load adds and replaces keys but never removes them, so reloading keeps keys
     * absent from the new file.
     */
    private val properties = Properties()

    private val debugKey = "${CloudConstants.PLATFORM_TAG}_DEBUG"
    private val cloudUrlKey = "${CloudConstants.PLATFORM_TAG}_CLOUD_URL"

    private fun getLocalConfigPath(): String {
        val cacheDir = SdkUtil.getCacheDir()
        return "$cacheDir${File.separator}$localConfigFileName"
    }

    fun getCloudUrl(): String? = getString(cloudUrlKey, null)

    /**
     * Load local config file
     */
    fun loadLocalConfig(): Boolean {
        // The write lock keeps readers from seeing a half-loaded table.
        lock.writeLock().withLock {
            return try {
                val file = File(getLocalConfigPath())
                if (!file.exists()) {
                    copyAssetConfig(file)
                }
                // A failed asset copy leaves no file, which is reported as false instead of
                // throwing.
                if (!file.exists()) {
                    return false
                }

                val inputStream = FileInputStream(file)
                val reader = inputStream.bufferedReader()
                reader.use {
                    properties.load(it)
                    LogUtil.i(TAG, "Load v1 local config successfully!")
                }
                true
            } catch (e: Exception) {
                LogUtil.e(TAG, "Failed to initialize V1 config manager: ${e.message}")
                false
            }
        }
    }

    /**
     * Copy config file from assets
     */
    private fun copyAssetConfig(targetFile: File) {
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            // The asset is opened before the size check, so a missing asset is logged even when an
            // existing non-empty target would otherwise have been kept.
            inputStream = AppUtil.getAppContext().assets.open(assetConfigPath)
            if (targetFile.exists() && targetFile.length() != 0L) {
                return
            }
            targetFile.parentFile?.mkdirs()
            outputStream = FileOutputStream(targetFile)
            val buffer = ByteArray(1024)
            var length: Int
            // read returns -1 at end of stream, which ends the loop; each chunk is at most 1024
            // bytes.
            while (inputStream.read(buffer).also { length = it } > 0) {
                outputStream.write(buffer, 0, length)
            }
            outputStream.flush()
            LogUtil.i(TAG, "V1 config copied from assets to: ${targetFile.absolutePath}")
        } catch (e: IOException) {
            LogUtil.w(TAG, "Failed to copy V1 config from assets: $assetConfigPath")
        } finally {
            CloserUtil.close(outputStream)
            CloserUtil.close(inputStream)
        }
    }

    /**
     * Get string value
     */
    fun getString(key: String, defaultValue: String?): String? {
        // Returns defaultValue when the key is absent, including before any load.
        return lock.read {
            properties.getProperty(key, defaultValue)
        }
    }

    /**
     * Get boolean value
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        // Accepts "1" or "true" and "0" or "false", matching the words case-insensitively, so
        // "TRUE" gives true, while values such as "yes" fall back to defaultValue.
        return lock.read {
            val value = properties.getProperty(key)
            when {
                value == null -> defaultValue
                value == "1" -> true
                value.equals("true", ignoreCase = true) -> true
                value == "0" -> false
                value.equals("false", ignoreCase = true) -> false
                else -> defaultValue
            }
        }
    }

    /**
     * Check if debug mode is enabled
     */
    fun isDebug(): Boolean {
        return getBoolean(debugKey, false)
    }
}
