/*
 * Loads a JSON config file from the SDK cache directory into an in-memory JSONObject and answers
 * typed lookups against it. loadConfigFile must run first; until it succeeds, the cache is empty
 * and every getter returns its default. Keys are dot-separated paths walked through nested
 * objects. Reads take the read lock, and loading replaces the whole cache under the write lock.
 * isConfigFresh decides whether the cached file is usable from its existence, a "version" key and
 * an age limit of three days.
 */
package com.belmeno.mgpa.gradish

import com.belmeno.mgpa.toolkit.util.FileUtil
import com.belmeno.mgpa.toolkit.util.LogUtil
import com.belmeno.mgpa.toolkit.util.SdkUtil
import com.belmeno.mgpa.toolkit.util.StringUtil
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import org.json.JSONObject

/**
 * LocalConfigManager - manages local configuration file (JSON format) reading and parsing.
 *
 * Log prefix: {PREFIX}_LocalConfig
 */
object LocalConfigManager {

    // Log tag - dynamically generated from prefix
    private val logTag = "${CloudConstants.APP_PREFIX}_LocalConfig"

    // Configuration file name
    private val fileName = ".tgpaconfig"

    /**
     * Get the full configuration file path.
     * Path: cacheDir/.tgpaconfig
     */
    private fun getConfigPath(): String {
        return SdkUtil.getCacheDir() + File.separator + fileName
    }

    // Configuration cache
    private val lock = ReentrantReadWriteLock()
    /**
     * The cache is replaced wholesale on a successful load and never modified in place.
     */
    private var cache: JSONObject = JSONObject()

    /**
     * 是否启用日志
     *
     * @return 是否启用日志，默认：false
     */
    fun isLogEnabled(): Boolean {
        // A missing key gives 0, which means disabled; the numeric string "2" also enables logging
        // because getInt parses strings.
        return getInt("app.logLevel", 0) != 0
    }

    /**
     * 获取指定的域名
     *
     * @return 指定的域名，默认null
     */
    fun getDomain(): String? {
        return getString("app.domain", null)
    }

    /**
     * 获取原始配置
     *
     * @return 原始配置
     */
    fun getConfig(): JSONObject {
        lock.readLock().withLock {
            // The live object is returned, not a copy; the lock guards only the read of the
            // reference.
            return cache
        }
    }

    /**
     * Load configuration from file under the write lock.
     */
    fun loadConfigFile(): Boolean {
        lock.writeLock().withLock {
            return try {
                val path = getConfigPath()
                val file = File(path)
                // A missing file returns false and keeps the previously loaded cache.
                if (!file.exists()) {
                    return false
                }

                val content = FileUtil.readFile(path)
                // Empty or invalid content also returns false without touching the cache.
                if (!StringUtil.isEmptyChar(content) && StringUtil.isJSONValid(content)) {
                    cache = JSONObject(content)
                    LogUtil.i(logTag, "Load v2 local config successfully!")
                    true
                } else {
                    false
                }
            } catch (e: Exception) {
                LogUtil.e(logTag, "Failed to initialize V2 config manager")
                false
            }
        }
    }

    /**
     * 本地缓存是否有效
     */
    fun isConfigFresh(): Boolean {
        val path = getConfigPath()
        val localVersion = getString("version", "0")
        val fileTime = FileUtil.getFileLastModifiedTime(path)
        val now = System.currentTimeMillis()
        val diff = now - fileTime
        LogUtil.d(
            logTag,
            "version: $localVersion, fileTime: $fileTime, currentTime: $now , diff: $diff , path: $path"
        )
        return when {
            // The checks run in order. "version" is looked up in the loaded cache, not in the file
            // on disk. The age limit is 3×24×3600×1000 = 259200000 ms, so a file modified 80 hours
            // ago (288000000 ms) is stale.
            !FileUtil.checkFileExsits(path) -> {
                false
            }

            !hasKey("version") -> {
                false
            }

            diff > 259200000L -> { // 3 days
                false
            }

            else -> true
        }
    }

    /**
     * Get string value from config.
     *
     * @param key Dot-separated key path
     * @param defaultValue Default value if key not found
     * @return String value or default
     */
    fun getString(key: String, defaultValue: String?): String? {
        lock.readLock().withLock {
            return try {
                // Only String values are returned. A numeric "version": 3 yields the default here,
                // even though hasKey("version") is true.
                when (val value = findValue(cache, key)) {
                    is String -> value
                    else -> defaultValue
                }
            } catch (e: Exception) {
                LogUtil.error("Failed to get string value for key: $key", e)
                defaultValue
            }
        }
    }

    /**
     * Get int value from config.
     *
     * @param key Dot-separated key path
     * @param defaultValue Default value if key not found
     * @return Int value or default
     */
    fun getInt(key: String, defaultValue: Int): Int {
        lock.readLock().withLock {
            return try {
                // Numbers are truncated (2.9 becomes 2), numeric strings are parsed, and anything
                // else, including "abc", yields the default.
                when (val value = findValue(cache, key)) {
                    is Number -> value.toInt()
                    is String -> value.toIntOrNull() ?: defaultValue
                    else -> defaultValue
                }
            } catch (e: Exception) {
                LogUtil.w(logTag, "Failed to get int value for key: $key")
                defaultValue
            }
        }
    }

    /**
     * Find value in JSON object by key path.
     *
     * @param root Root JSON object
     * @param key Dot-separated key path
     * @return Found value or null
     */
    private fun findValue(root: JSONObject, key: String): Any? {
        // For "app.domain" the walk goes root.get("app") and then get("domain"); if a segment is
        // missing or an intermediate value is not a JSONObject, the result is null. An explicit
        // JSON null comes back as JSONObject.NULL, not as Kotlin null.
        return key.split(".").fold<String, Any?>(root) { acc, k ->
            when (acc) {
                is JSONObject -> if (acc.has(k)) acc.get(k) else null
                else -> null
            }
        }
    }

    /**
     * Check if key exists.
     *
     * @param key Dot-separated key path
     * @return true if key exists
     */
    fun hasKey(key: String): Boolean {
        lock.readLock().withLock {
            // A key set to JSON null still counts as present, because JSONObject.NULL is non-null.
            return findValue(cache, key) != null
        }
    }
}
