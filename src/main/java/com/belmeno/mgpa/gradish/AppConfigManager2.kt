/*
 * Holds the cloud-control domain. init reads a manifest meta-data value under the write lock.
 * getDomain returns the domain set through setDomain when it is non-empty, and otherwise the
 * manifest value. The manifest value stays null until init runs.
 */
package com.belmeno.mgpa.gradish

import com.belmeno.mgpa.toolkit.util.AppUtil
import com.belmeno.mgpa.toolkit.util.LogUtil
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

/**
 * AppConfigManager2 - manages global app configuration from AndroidManifest meta data.
 *
 * Log prefix: {PREFIX}_AppConfig
 */
object AppConfigManager2 {

    // Log tag - dynamically generated from prefix
    private val logTag = "${CloudConstants.APP_PREFIX}_AppConfig"

    // Meta data keys (dynamically generated from platformTag)
    private val domainMetaKey = "${CloudConstants.PLATFORM_TAG}.Domain"

    /**
     * Read a meta-data string from AndroidManifest.
     *
     * @param key Meta-data key
     * @return Meta-data string, or null if not found
     */
    fun readMetaString(key: String): String? {
        return try {
            AppUtil.getMetaString(key)
        } catch (e: Exception) {
            LogUtil.w(logTag, "Failed to get manifest meta string: $key")
            // Lookup failures are logged and reported as null, so init still succeeds with a null
            // manifest domain.
            null
        }
    }

    // Configuration cache
    private val lock = ReentrantReadWriteLock()
    private val cache = mutableMapOf<Any?, Any?>()
    private var metaDomain: String? = null
    private var cachedDomain: String? = null

    /**
     * 初始化，加载manifest基础配置
     *
     * @return 初始化结果
     */
    fun init(): Boolean {
        lock.writeLock().withLock {
            return try {
                metaDomain = readMetaString(domainMetaKey)
                LogUtil.i(logTag, "App config manager initialized, meta domain: $metaDomain")
                true
            } catch (e: Exception) {
                LogUtil.e(logTag, "Failed to initialize app config manager")
                false
            }
        }
    }

    /**
     * 获取最终域名
     *
     * @return 最终域名
     */
    fun getDomain(): String? {
        lock.readLock().withLock {
            // An empty override counts as unset. For example, after setDomain(""), getDomain
            // returns the manifest value.
            cachedDomain?.takeIf { it.isNotEmpty() }?.let {
                return it
            }
            return metaDomain
        }
    }

    /**
     * 设置正式云控域名
     *
     * @param domain 正式云控域名
     */
    fun setDomain(domain: String?) {
        // Passing null clears the override, so getDomain falls back to the manifest domain.
        lock.writeLock().withLock {
            cachedDomain = domain
        }
    }
}
