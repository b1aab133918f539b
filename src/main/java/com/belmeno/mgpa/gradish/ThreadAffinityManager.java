/*
 * Singleton that takes thread ids delivered as config key/value pairs and pins those threads to
 * CPU sets from the cloud config through MGPANative. applyConfig parses each key and passes it to
 * applyConfigValue, which keeps only the three thread-id keys and hands them to
 * applyThreadAffinity. That method chooses light-thread cores, thread cores or a reset to all
 * cores, then always tells CallbackDispatcher about the tid. reportAffinity reads a thread's
 * current mask back from native code and reports it.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.MGPANative;
import com.belmeno.mgpa.toolkit.constant.KogKey;

import java.util.HashMap;
import java.util.Map;

public final class ThreadAffinityManager {

    private static final String TAG = CloudConstants.APP_PREFIX;

    private static volatile ThreadAffinityManager instance = null;

    /**
     * Double-checked locking on a volatile field creates only one instance, even when several
     * threads call this at the same time.
     */
    public static ThreadAffinityManager getInstance() {
        if (instance == null) {
            synchronized (ThreadAffinityManager.class) {
                if (instance == null) {
                    instance = new ThreadAffinityManager();
                }
            }
        }
        return instance;
    }

    private ThreadAffinityManager() {

    }

    private void applyThreadAffinity(int key, int tid) {
        // Without a threadAffinity config no binding happens, but the tid is still dispatched
        // below.
        if (AppConfigManager.getInstance().cloudConfig.threadAffinity != null) {
            if (key == KogKey.LIGHT_THREAD_TID.getKey()) {
                setAffinity(tid, AppConfigManager.getInstance().cloudConfig.threadAffinity.lightThreadCpus, AppConfigManager.getInstance().cloudConfig.threadAffinity.cpuCount);
            } else if (key == KogKey.THREAD_TID.getKey()) {
                setAffinity(tid, AppConfigManager.getInstance().cloudConfig.threadAffinity.threadCpus, AppConfigManager.getInstance().cloudConfig.threadAffinity.cpuCount);
            } else if (key == KogKey.RESET_THREAD_TID.getKey()) {
                resetAffinity(tid, AppConfigManager.getInstance().cloudConfig.threadAffinity.cpuCount);
            }
        }
        CallbackDispatcher.getInstance().dispatchThreadTid(key, tid);
    }

    /**
     * 还原绑核
     *
     * @param currentTid 线程id
     * @param cpuCount   cpu核数
     * @return 是否设置成功
     */
    private boolean resetAffinity(int currentTid, int cpuCount) {
        // A reset lists every core from 0 to cpuCount-1, for example [0..7] for cpuCount 8, and
        // passes that list to the same native call.
        int[] resetAffinityConfig = new int[cpuCount];
        for (int i = 0; i < cpuCount; i++) {
            resetAffinityConfig[i] = i;
        }
        return setAffinity(currentTid, resetAffinityConfig, cpuCount);
    }

    public void reportAffinity(int key, int tid) {
        // Uses a cpu count of 10 when no threadAffinity config is present.
        long affinity = getAffinity(tid, AppConfigManager.getInstance().cloudConfig.threadAffinity!=null?AppConfigManager.getInstance().cloudConfig.threadAffinity.cpuCount:10);
        java.util.HashMap<String,String> reportInfo = new java.util.HashMap<>();
        // The native result is reported as the decimal string of the returned long.
        reportInfo.put("affinity", String.valueOf(affinity));
        reportInfo.put("tid", String.valueOf(tid));
        reportInfo.put("key", String.valueOf(key));
        ReportHelper.reportThreadAffinity(reportInfo);
    }

    /**
     * 绑核
     *
     * @param affinity cpu亲和性配置
     */
    private boolean setAffinity(int currentTid, int[] affinity, int cpuCount) {
        return MGPANative.setThreadAffinity(currentTid, affinity, cpuCount);
    }

    private long getAffinity(int tid, int cpuCount) {
        return MGPANative.getThreadAffinity(tid, cpuCount);
    }

    /**
     * 配置线程绑核
     *
     * @param key   配置项key
     * @param value 配置项value
     */
    public void applyConfigValue(int key, String value) {
        if (key == KogKey.LIGHT_THREAD_TID.getKey() || key == KogKey.THREAD_TID.getKey() || key == KogKey.RESET_THREAD_TID.getKey()) {
            // A value that is not a decimal integer makes Integer.parseInt throw, and nothing here
            // catches that.
            applyThreadAffinity(key, Integer.parseInt(value));
        }
    }

    /**
     * 配置
     *
     * @param config 配置项集合
     */
    public void applyConfig(HashMap<String, String> config) {
        for (Map.Entry<String, String> entry : config.entrySet()) {
            // Keys must be decimal ints, and a bad key or value throws and stops the loop, so the
            // entries HashMap has not yet reached are never applied.
            applyConfigValue(Integer.parseInt(entry.getKey()), entry.getValue());
        }
    }

}
