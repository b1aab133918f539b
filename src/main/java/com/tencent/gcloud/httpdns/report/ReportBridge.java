/*
 * Adapts string key/value event parameters to the native report API through JniWrapper. Keys found
 * in LONG_VALUE_KEY_ID_MAP are sent as numeric IDs with long values, keys in STR_VALUE_KEY_ID_MAP
 * as numeric IDs with string values, and any other key is sent by name with its string value. A
 * token comes from getEventToken, which normalises the environment first; it is then filled with
 * add, sent with report and freed with recycleEventToken.
 */
package com.tencent.gcloud.httpdns.report;

import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.util.HashMap;
import java.util.Map;

final class ReportBridge {

    /**
     * Must stay equal to JniWrapper.INVALID_EVENT, because getEventToken returns that value on
     * failure and callers compare against this constant.
     */
    public static final long INVALID_EVENT_TOKEN = 0;

    public ReportBridge() {
    }

    public static long getEventToken(int environment, String eventName) {
        DnsLog.d("ReportBridge.getEventToken(" + eventName + ")");
        return JniWrapper.createReportEvent(getEnvironment(environment), eventName);
    }

    public static boolean recycleEventToken(long token) {
        DnsLog.d("ReportBridge.recycleEventToken()");
        return JniWrapper.destroyReportEvent(token);
    }

    public static boolean report(long token) {
        DnsLog.d("ReportBridge.report()");
        return JniWrapper.report(token);
    }

    public static boolean add(long token, String key, String value) {
        DnsLog.d("ReportBridge.add(" + key + ", " + value + ")");

        // Rejects the invalid token before any native call, and rejects an empty or null key
        // because it can neither be mapped to an ID nor sent by name.
        if (INVALID_EVENT_TOKEN == token || TextUtils.isEmpty(key)) {
            return false;
        }
        // A null value becomes an empty string, so the string branches never hand null to the
        // native side.
        if (value == null) {
            value = "";
        }

        // 有预设数字Key的情况
        if (LONG_VALUE_KEY_ID_MAP.containsKey(key)) {
            // Long.parseLong throws NumberFormatException for any text that is not a decimal long,
            // including the empty string that a null value became; such a value makes add return
            // false.
            int keyId = LONG_VALUE_KEY_ID_MAP.get(key);
            try {
                return JniWrapper.addIL(token, keyId, Long.parseLong(value));
            } catch (NumberFormatException e) {
                return false;
            }
        }

        // 有预设String Key的情况
        if (STR_VALUE_KEY_ID_MAP.containsKey(key)) {
            int keyId = STR_VALUE_KEY_ID_MAP.get(key);
            // For example, key "errorMsg" with value "timeout" is sent through addIS using the
            // ERROR_MSG ID, whereas a key found in neither map, such as "host", goes through addSS
            // by name.
            return JniWrapper.addIS(token, keyId, value);
        }

        // 未指定的Key设置
        return JniWrapper.addSS(token, key, value);
    }

    /**
     * 取环境常量。<br/>
     * 1、2、3 原样返回，<br/>
     * 其他数字，返回默认值 1<br/>
     *
     * @param environment 用户指定环境枚举值
     * @return 经处理后的常量
     */
    private static int getEnvironment(int environment) {
        int result = 1;
        switch (environment) {
            case 1:
            case 2:
            case 3:
                result = environment;
                break;
            default:
        }
        return result;
    }

    /**
     * Filled once in the static block below and only read afterwards; these keys have their values
     * parsed as longs.
     */
    private static final Map<String, Integer> LONG_VALUE_KEY_ID_MAP = new HashMap<String, Integer>(6);

    static {
        LONG_VALUE_KEY_ID_MAP.put("resultCode", GCLoudCoreEventKeyID.RESULT_CODE);
        LONG_VALUE_KEY_ID_MAP.put("errorCode", GCLoudCoreEventKeyID.ERROR_CODE);
        LONG_VALUE_KEY_ID_MAP.put("secondErrorCode", GCLoudCoreEventKeyID.SECOND_ERROR_CODE);
        LONG_VALUE_KEY_ID_MAP.put("methodType", GCLoudCoreEventKeyID.METHOD_TYPE);
        LONG_VALUE_KEY_ID_MAP.put("sessionID", GCLoudCoreEventKeyID.SESSION_ID);
        LONG_VALUE_KEY_ID_MAP.put("duration", GCLoudCoreEventKeyID.DURATION);
    }

    /**
     * Keys sent with a numeric ID and a string value. Like the long map, it is filled once below
     * and only read afterwards.
     */
    private static final Map<String, Integer> STR_VALUE_KEY_ID_MAP = new HashMap<String, Integer>(10);

    static {
        STR_VALUE_KEY_ID_MAP.put("gCloudVersion", GCLoudCoreEventKeyID.GCLOUD_VERSION);
        STR_VALUE_KEY_ID_MAP.put("gCloudCoreVersion", GCLoudCoreEventKeyID.GCLOUD_CORE_VERSION);
        STR_VALUE_KEY_ID_MAP.put("accountID", GCLoudCoreEventKeyID.ACCOUNT_ID);
        STR_VALUE_KEY_ID_MAP.put("componentName", GCLoudCoreEventKeyID.COMPONENT_NAME);
        STR_VALUE_KEY_ID_MAP.put("componentVersion", GCLoudCoreEventKeyID.COMPONENT_VERSION);
        STR_VALUE_KEY_ID_MAP.put("methodName", GCLoudCoreEventKeyID.METHOD_NAME);
        STR_VALUE_KEY_ID_MAP.put("methodParams", GCLoudCoreEventKeyID.METHOD_PARAMS);
        STR_VALUE_KEY_ID_MAP.put("resultData", GCLoudCoreEventKeyID.RESULT_DATA);
        STR_VALUE_KEY_ID_MAP.put("errorMsg", GCLoudCoreEventKeyID.ERROR_MSG);
        STR_VALUE_KEY_ID_MAP.put("secondErrorMsg", GCLoudCoreEventKeyID.SECOND_ERROR_MSG);
    }

    /**
     * Numeric key IDs passed to addIL and addIS in place of the key names; the values are handed
     * to the native side as they stand.
     */
    public interface GCLoudCoreEventKeyID {
        public static final int RESULT_CODE = 100100;
        public static final int ERROR_CODE = 100101;
        public static final int SECOND_ERROR_CODE = 100102;
        public static final int METHOD_TYPE = 100103;
        public static final int SESSION_ID = 100104;
        public static final int DURATION = 100105;
        public static final int GCLOUD_VERSION = 110000;
        public static final int GCLOUD_CORE_VERSION = 110001;
        public static final int ACCOUNT_ID = 110002;
        public static final int COMPONENT_NAME = 110100;
        public static final int COMPONENT_VERSION = 110101;
        public static final int METHOD_NAME = 110102;
        public static final int METHOD_PARAMS = 110103;
        public static final int RESULT_DATA = 110104;
        public static final int ERROR_MSG = 110105;
        public static final int SECOND_ERROR_MSG = 110106;
    }
}
