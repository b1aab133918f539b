/*
 * Tracks how long the app has spent in the background and, on API 35 and up, signals a data-sync
 * timeout once that time, summed over the last 24 hours, passes a configurable limit. On first
 * access the object registers itself for lifecycle callbacks. On resume it stores the finished
 * background stretch in dataSyncServerRunTimeMap. Each pause schedules a coroutine for whatever
 * part of the limit is left, and each resume cancels it. When it fires, handleServicesTimeout
 * notifies listeners and marks the timeout, which checkDataSyncTimeout reports until the next
 * resume clears it.
 */
package com.belmeno.mgpa.toolkit.util

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import df.f0_2
import df.i1_2
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ForegroundServiceUtil : Application.ActivityLifecycleCallbacks {
    private const val TAG = "ForegroundServiceUtil"
    /**
     * One day in milliseconds (86,400,000). Stretches whose resume time is older than this are
     * dropped from the sum.
     */
    const val MILLIS_24_HOUR = 24 * 60 * 60 * 1000L

    /**
     * Copy-on-write, so listeners can be added or removed while handleServicesTimeout iterates a
     * snapshot.
     */
    private val dataSyncTimeoutListeners = CopyOnWriteArrayList<OnForegroundServiceTimeoutListener>()
    @Volatile private var isForeground = false
    /**
     * Time of the latest pause, or 0 while in the foreground. checkDataSyncTimeout adds the
     * ongoing stretch from it.
     */
    @Volatile private var dataSyncStartTime = 0L
    /**
     * Background limit in milliseconds, 5 hours by default, and bounded to (0, 6 h] by
     * setTimeoutDuration.
     */
    @Volatile private var timeoutDuration = 5 * 60 * 60 * 1000L
    @Volatile private var isDataSyncTimeout = false
    /**
     * Job from the latest pause, cancelled by onActivityResumed and cleanup.
     */
    private var dataSyncTimeoutJob: Job? = null

    /**
     * Logs failures that escape coroutines launched on scope.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        LogUtil.e(TAG, "Coroutine error: ${throwable.message}")
    }
    private val scope = CoroutineScope(f0_2.a + i1_2() + exceptionHandler)

    /**
     * Monitor background run time
     * key is program running timestamp
     * value is program running timestamp before pause
     */
    val dataSyncServerRunTimeMap = ConcurrentHashMap<Long, Long>()

    // Timestamps for services timeout
    @Volatile
    var dataSyncServiceTimeoutTime:Long = -1

    @Volatile
    var mediaProcessingTimeoutTime:Long = -1

    init {
        val application = AppUtil.getAppContext() as Application
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Sums every stored stretch as key minus value and prunes stretches resumed more than 24 hours
     * ago. Returns 0 if iteration throws.
     */
    private fun calculateHistoryBgTime(map: ConcurrentHashMap<Long, Long>): Long {
        return try {
            val now = System.currentTimeMillis()
            var total = 0L
            val iterator = map.entries.iterator()

            while (iterator.hasNext()) {
                val entry = iterator.next()
                val startTime = entry.key
                val endTime = entry.value

                // 检查是否是24小时前的记录
                if (now - startTime > MILLIS_24_HOUR) {
                    // 直接删除，不累加时间
                    iterator.remove()
                } else {
                    // Example: paused at 1,000 and resumed at 61,000 stores entry 61,000→1,000,
                    // which adds 60,000 ms.
                    total += startTime - endTime
                }
            }
            total
        } catch (e: Exception) {
            LogUtil.e(TAG, "Calc history error: ${e.message}")
            0L
        }
    }

    // Check DataSync count timeout or not.
    fun checkDataSyncTimeout(): Boolean{
        // Below API 35 the timeout is never reported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return false
        }
        // A positive value means handleServicesTimeout already ran, so its flag is returned
        // without recounting.
        if (dataSyncServiceTimeoutTime > 0)
            return isDataSyncTimeout

        if(isForeground) return false

        val now = System.currentTimeMillis()
        var total = if (dataSyncStartTime == 0L) 0L else {
            now - dataSyncStartTime
        }

        val iterator = dataSyncServerRunTimeMap.entries.iterator()

        while (iterator.hasNext()) {
            val entry = iterator.next()
            val startTime = entry.key
            val endTime = entry.value

            // 检查是否是24小时前的记录
            if (now - startTime > MILLIS_24_HOUR) {
                // 直接删除，不累加时间
                iterator.remove()
            } else {
                total += startTime - endTime
            }
        }

        // Example: with the 5 h default, 2 h of history plus 3 h 1 m of current background gives 5
        // h 1 m, so this returns true, without setting the flag or notifying listeners.
        if (total > timeoutDuration) {
            val min = if (total > 0) (total / 60_000) else 0L
            LogUtil.i(TAG, "DataSync timeout: ${min}m")
            return true
        }else{
            // Under the limit the timeout state is reset and false is returned.
            dataSyncServiceTimeoutTime = -1
            isDataSyncTimeout = false
        }
        return isDataSyncTimeout
    }

    //Service timeout
    fun handleServicesTimeout(){
        LogUtil.i(TAG, "DataSync timeout triggered")
        // Each listener's exception is caught so the remaining listeners still run.
        dataSyncTimeoutListeners.forEach { listener ->
            try{
                listener.onForegroundServiceTimeout()
            } catch (e: Exception) {
                LogUtil.e(TAG, "Listener fail: ${e.message}")
            }
        }
        // Set after notifying, so checkDataSyncTimeout returns true from here until the next
        // resume.
        dataSyncServiceTimeoutTime = System.currentTimeMillis()
        isDataSyncTimeout = true
    }

    fun addDataSyncTimeoutListener(listener: OnForegroundServiceTimeoutListener) {
        dataSyncTimeoutListeners.add(listener)
    }

    fun removeDataSyncTimeoutListener(listener: OnForegroundServiceTimeoutListener) {
        dataSyncTimeoutListeners.remove(listener)
    }

    fun setTimeoutDuration(timeoutDuration: Long): Boolean {
        if (timeoutDuration <= 0) {
            LogUtil.e(TAG, "Invalid duration: $timeoutDuration")
            return false
        }
        // A new value is used by checkDataSyncTimeout at once, but a job already waiting keeps the
        // delay it was launched with.
        if (timeoutDuration > 6 * 60 * 60 * 1000L) {
            LogUtil.e(TAG, "Duration too long: $timeoutDuration")
            return false
        }
        if (timeoutDuration < 1 * 60 * 60 * 1000L)
            LogUtil.w(TAG, "Duration < 1h: $timeoutDuration")
        this.timeoutDuration = timeoutDuration
        val min = if (timeoutDuration > 0) (timeoutDuration / 60_000) else 0L
        LogUtil.i(TAG, "Timeout: ${min}m")
        return true
    }

    fun cleanup() {
        try {
            dataSyncTimeoutJob?.cancel()
            // After the scope is cancelled, jobs launched by later pauses start cancelled, so only
            // the immediate branch of onActivityPaused can still fire.
            scope.cancel()
        } catch (e: Exception) {
            LogUtil.e(TAG, "Cleanup error: ${e.message}")
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        LogUtil.i(TAG, "Activity resumed")
        // Returning to the foreground cancels any pending timeout before the flag is cleared.
        dataSyncTimeoutJob?.cancel()
        isDataSyncTimeout = false

        val now = System.currentTimeMillis()
        if (dataSyncStartTime > 0) {
            // Stored as resume time → pause time so the history sum can take key minus value.
            dataSyncServerRunTimeMap[now] = dataSyncStartTime
        }
        dataSyncStartTime = 0L
        dataSyncServiceTimeoutTime = -1
        mediaProcessingTimeoutTime = -1
        isForeground = true
    }

    override fun onActivityPaused(activity: Activity) {
        LogUtil.i(TAG, "Activity paused")
        isForeground = false
        dataSyncStartTime = System.currentTimeMillis()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                val history = calculateHistoryBgTime(dataSyncServerRunTimeMap)
                // Example: a 5 h limit with 2 h of history leaves 3 h, the delay before the
                // timeout fires.
                val remaining = timeoutDuration - history

                if (remaining > 0) {
                    dataSyncTimeoutJob = scope.launch {
                        try {
                            delay(remaining)
                            handleServicesTimeout()
                        } catch (_: CancellationException) {
                        } catch (e: Exception) {
                            LogUtil.e(TAG, "DataSync job error: ${e.message}")
                        }
                    }
                } else {
                    // History already uses the whole limit, so listeners are notified right away.
                    handleServicesTimeout()
                }
            } catch (e: Exception) {
                LogUtil.e(TAG, "Launch job error: ${e.message}")
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    interface OnForegroundServiceTimeoutListener {
        fun onForegroundServiceTimeout()
    }
}
