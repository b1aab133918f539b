// Stand-in for the JNI front of the GPM (PerfSight) native library: keeps what the library is handed.
package com.tencent.gcloud.gpm.jni;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GPMNativeHelper {
    /** Every call the library received, as "name:arg1,arg2,...", oldest first. */
    public static final List<String> sCalls = Collections.synchronizedList(new ArrayList<String>());
    private static boolean sDebug;
    private static String sOpenId = "";

    private static void record(String name, Object... args) {
        sCalls.add(name + ":" + Arrays.deepToString(args).replaceAll("^\\[|\\]$", "").replace(", ", ","));
    }

    public static void enableDebugMode() { sDebug = true; record("enableDebugMode"); }
    public static void enableVerboseMode() { record("enableVerboseMode"); }
    public static void nativeLogger(int level, String msg) { if (sDebug || level >= 3) record("nativeLogger", level, msg); }
    public static void GPMOnLog(String msg) { record("GPMOnLog", msg); }
    public static void SetCsDeviceId(String id) { record("SetCsDeviceId", id); }
    public static void setOpenId(String openId) { sOpenId = openId; record("setOpenId", openId); }
    public static void setDeviceClass(int deviceClass) { record("setDeviceClass", deviceClass); }
    public static void setQuality(int quality, int level) { record("setQuality", quality, level); }
    public static void setTargetFramerate(int fps) { record("setTargetFramerate", fps); }
    public static void setRevisedVersion(String ver) { record("setRevisedVersion", ver); }
    public static void syncServerTime(long server, long local, int type) { record("syncServerTime", server - local, type); }
    public static void setGameActivity(String activity, int gameMode) { record("setGameActivity", activity, gameMode); }
    public static void startNativeMonitoring() { record("startNativeMonitoring", sOpenId); }
    public static void readLowMemInfoMmap() { record("readLowMemInfoMmap"); }
    public static void traceRoute(String host) { record("traceRoute", host); }
    public static void levelControl(int sceneIdx, int action, int quality, String name, String uuid) { record("levelControl", sceneIdx, action, quality, name, uuid); }
    public static void postPause(int state) { record("postPause", state); }
    public static void postEvent(int cmd, String params) { record("postEvent", cmd, params); }
    public static void postCoordinates(float x, float y, float z, float pitch, float yaw, float roll) { record("postCoordinates", x, y, z, pitch, yaw, roll); }
    public static void postStartUpTime(long startUp, long finish, boolean firstLaunch) { record("postStartUpTime", finish - startUp, firstLaunch); }
    public static void nativeSetGfxInfo(String vendor, String renderer, String version) { record("nativeSetGfxInfo", vendor, renderer, version); }

    public static void nativeSetEngineInfo(String vendor, String renderer, String version, String engineVersion, String graphicApi,
            String graphicMemInfo, int graphicMT, int renderTargets, int openGLES, String buildType) {
        record("nativeSetEngineInfo", engineVersion, graphicApi, graphicMemInfo, graphicMT, renderTargets, openGLES, buildType);
    }

    public static void initNativeDeviceInfo(String mac, String deviceId, String brand, String model, String abi, String gfxVendor,
            String gfxRenderer, String gfxVersion, int cpuCore, int totalMem, int maxFreq, int minFreq, int sdkLevel, String sysVersion,
            String deviceId2, String soc, int ifSz, int ifAvailable, int efSz, int efAvailable, String country, String timeZone,
            String xid, String qimei, String engineVersion, String extDir, int width, int height, int rooted, float xdpi, float ydpi,
            boolean wifi5G, int tzOffset, String tzGmt, String language, long vmFiles, long vmKeywords) {
        record("initNativeDeviceInfo", brand, model, abi, cpuCore, sdkLevel, width, height, rooted, vmFiles, vmKeywords);
    }

    /** Sends one TDM packet; answers -1 when no open id nor session is set, as the library does. */
    public static int packetAndSendByTDM(String category, int stepId, int status, int code, String msg, int netType, long time,
            int span, int random, String sessionId, String universalId, String linkedId, String extKey) {
        if (sessionId == null || sessionId.isEmpty()) return -1;
        record("packetAndSendByTDM", category, stepId, status, code, msg, netType, span, sessionId, linkedId, extKey);
        return 0;
    }

    public static void saveScreenCapturePng(byte[] data) { record("saveScreenCapturePng", data == null ? -1 : data.length); }

    public static void postForeground(boolean foreground) { record("postForeground", foreground); }
    public static void postMemory(int pssKb, int graphicsKb) { record("postMemory", pssKb, graphicsKb); }
    public static void postTrimMemory(int level) { record("postTrimMemory", level); }
    public static void postVirtualDisplay(int count) { record("postVirtualDisplay", count); }
    public static void postNetworkType(int type) { record("postNetworkType", type); }
    public static void postBrightness(int brightness) { record("postBrightness", brightness); }
    public static void postBattery(int percent, int temperature, boolean charging) { record("postBattery", percent, temperature, charging); }
    public static void postWifiInfo(int rssi, int linkSpeed, int frequency) { record("postWifiInfo", rssi, linkSpeed, frequency); }
    public static void postThermal(int status) { record("postThermal", status); }

    /** SoC platform as the library reads it from the board properties. */
    public static String getPlatformInfo() { return Build.BOARD; }
}
