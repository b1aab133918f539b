/*
 * Static pass-through that returns PredownloadHelper's support and state strings unchanged.
 */
package com.belmeno.mgpa.gradish;

public abstract class PredownloadProxy {
    /**
     * 获取当前预下载开关是否可用
     *
     * @return 是否可用
     */
    public static String isSupport() {
        return PredownloadHelper.isSupport();
    }

    /**
     * 获取当前预下载开关状态
     *
     * @return 开关状态
     */
    public static String getState() {
        return PredownloadHelper.getState();
    }
}
