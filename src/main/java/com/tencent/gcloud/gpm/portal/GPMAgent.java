/*
 * Acts as the single entry point of a game performance SDK: a lazily created singleton that loads
 * the native library, sets up device and session state in initContext, builds the APM and GEM
 * modules, and then forwards each public call to every module in its list. Most forwarders pass
 * two gates in turn, the global cloud-control strategy in mCCStrategy and then each module's own
 * strategy from getCCStrategy, both checked with the same feature string. initContext must run
 * first: until then the module list is empty, so forwarders do nothing, and context-dependent
 * getters return -1 or an empty string. Static helpers for the upload URL, verbose mode and
 * application lookup work without an instance.
 */
package com.tencent.gcloud.gpm.portal;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gcloud.gpm.apm.ApmInfoMgr;
import com.tencent.gcloud.gpm.apm.ApmLocalStrategy;
import com.tencent.gcloud.gpm.apm.ApmModule;
import com.tencent.gcloud.gpm.apm.EngineMetaInfoHandler;
import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.cloudcontrol.GPMCCStrategy;
import com.tencent.gcloud.gpm.cloudcontrol.GemCCStrategy;
import com.tencent.gcloud.gpm.gem.GemModule;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.messageobserver.GeneralObserver;
import com.tencent.gcloud.gpm.reporter.RequestImp;
import com.tencent.gcloud.gpm.reporter.TDMReportExecStatusHelper;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.template.GPMModuleTemplate;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;
import com.tencent.gcloud.gpm.utils.WeSightConnection;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.StringUtils;

/**
 * SDK Manager of GPM SDK，GPMAgent单实例管理各个模块，并把调用转发给各模块
 *
 */

public class GPMAgent {
    static {
        // Runs once when the class initializes, so the library is loaded before any instance or
        // static method of this class runs.
        System.loadLibrary("GPM");
    }

    /**
     * Created in initContext and handed to the session state and every module for bundle id and
     * app versions; null before initialization.
     */
    private DeviceInfoHelper mDeviceInfoHelper;

    /**
     * Static, so the upload address can be changed before getInstance or initContext; it only
     * delegates to RequestImp.
     */
    public static void SetPerfSightUploadURL(String newUrl) {
        RequestImp.SetUploadURL(newUrl);
    }

    /**
     * Cache for the Application found by reflection in getApplication; static, so once a lookup
     * succeeds it is not repeated.
     */
    private static Application mApplication;

    /**
     * Set only by initContext; methods that need it check for null and return -1 or an empty
     * string before initialization.
     */
    private Context mContext;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * agent to other threads.
     */
    private static volatile GPMAgent sInstance;

    // SDK当前的SessionState
    private SessionState mSessionState = null;

    /**
     * 禁用SDK功能的选项，做到按组件级别进行SDK的禁用
     */
    public enum GPMComponentDisableOption {
        /**
         * The ordinals serve as bit masks in initContext: APM has ordinal 1 and GEM ordinal 2, so
         * reordering these constants changes which bit of InitType disables which module.
         */
        GPMComponentDisableNone,
        GPMComponentDisableAPM, // 整个APM模块的功能
        GPMComponentDisableGEM, // 整个GEM模块的功能
    }

    /**
     * Modules in creation order, APM before GEM; filled only by initContext, so every forwarder
     * loops over an empty list before then.
     */
    private List<GPMModuleTemplate> mSDKKitList;

    // 全局云控策略
    private CCStrategyTemplate mCCStrategy;

    /**
     * Shared singleton passed to every module built in initContext.
     */
    private TDMReportExecStatusHelper mTdmReporterExecStatusHelper;

    // 是否已经初始化过InitContext
    private boolean mIsInitContext;

    /**
     * Device-wide marker file, consulted only when the app-private marker is absent.
     */
    private static void checkVerboseMode() {
        if (StringUtils.exists("/data/local/tmp/__apmtmode")) {
            manualOpenVerboseMode();
        }
    }

    /**
     * Checks the app-private file first, then the device-wide path; either one existing turns on
     * verbose mode for both Java and native logging.
     */
    private void doCheckVerboseMode(Context context) {
        File file = context.getFileStreamPath("__apmtmode");
        if (file != null && file.exists()) {
            manualOpenVerboseMode();
        } else {
            checkVerboseMode();
        }
    }

    /**
     * Finds the current Application through reflection on ActivityThread when no context was
     * given; each reflective failure is logged and leaves the cache null, so the method returns
     * null and tries again on the next call.
     */
    public static Application getApplication() {
        GPMLogger.e("begin to call get  context");
        if (mApplication == null) {
            try {
                final Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                final Method method = activityThreadClass.getMethod("currentActivityThread");
                final Object obj = method.invoke(null);
                final Method method2 = activityThreadClass.getMethod("getApplication");
                mApplication = (Application)method2.invoke(obj);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                GPMLogger.e("begin to call get  context " + e.getMessage());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                GPMLogger.e("begin to call get  context " + e.getMessage());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                GPMLogger.e("begin to call get  context " + e.getMessage());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                GPMLogger.e("begin to call get  context " + e.getMessage());
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                GPMLogger.e("begin to call get  context " + e.getMessage());
            }
        }
        return mApplication;
    }

    /**
     * The unsynchronized read skips the lock once the agent exists; the second check inside the
     * lock stops two threads that both saw null from building two agents.
     */
    public static GPMAgent getInstance() {
        if (sInstance == null) {
            synchronized (GPMAgent.class) {
                if (sInstance == null) {
                    sInstance = new GPMAgent();
                }
            }
        }
        return sInstance;
    }

    /**
     * The global strategy starts as a GPMCCStrategy and is never replaced here, so every gated
     * call consults this same object.
     */
    public GPMAgent() {
        this.mSessionState = null;
        this.mSDKKitList = new ArrayList<GPMModuleTemplate>();
        this.mCCStrategy = new GPMCCStrategy();
        this.mTdmReporterExecStatusHelper = TDMReportExecStatusHelper.getInstance();
        this.mIsInitContext = false;
    }

    private void initBuglyShareReport() {
        // Needs mContext, so it only does work when called after initContext has set it.
        if (this.mContext == null) {
            GPMLogger.e("Init Bugly failed");
            return;
        }
        final SharedPreferences buglySdkInfos = this.mContext.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
        if (buglySdkInfos != null) {
            final String string = buglySdkInfos.getString("b563002ef4", "N/A");
            // Any stored value other than the SDK version string, including the missing-key
            // default, leads to a rewrite, so the file always ends up holding the version that
            // getSDKVersion returns; commit writes synchronously.
            if (string == null || string.equals("N/A") || !string.equals("8.4.1.2.3.5")) {
                final SharedPreferences.Editor edit = buglySdkInfos.edit();
                edit.putString("b563002ef4", "8.4.1.2.3.5");
                edit.commit();
            }
        }
    }

    /**
     * Switches on debug and verbose output together, in the Java logger and in the native helper
     * alike.
     */
    private static void manualOpenVerboseMode() {
        GPMLogger.v("verbose mode");
        GPMLogger.enableDebugMode();
        GPMLogger.enableVerboseMode();
        GPMNativeHelper.enableDebugMode();
        GPMNativeHelper.enableVerboseMode();
    }

    /**
     * Static pass-through to ApmModule, so it needs neither initContext nor the module list.
     */
    public static void startUpFinish() {

        ApmModule.startUpFinish();
    }

    /**
     * Runs every frame and forwards to every module with no cloud-control gate.
     */
    public void PostFrame() {
        for (GPMModuleTemplate kit : GPMAgent.this.mSDKKitList) {
            kit.PostFrame();
        }
    }

    /**
     * For the kMain type the value is first pushed to each module as its AutoEndScene flag and
     * then stored; other types are only stored. Example: passing kMain's ordinal with true makes
     * each module auto-end scenes, then records true in ApmLocalStrategy.
     */
    public void SetLocalStrategy(int type, boolean value) {
        if (type == ApmLocalStrategy.StrategyType.kMain.ordinal()) {
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                kit.AutoEndScene(value);
            }
        }
        ApmLocalStrategy.getInstance().SetLocalStrategy(type, value);
    }

    public void TraceRoute(String target) {
        for (GPMModuleTemplate kit : this.mSDKKitList) {
            kit.TraceRoute(target);
        }
    }

    public void addCustomParamsInGame(Map<String, String> params) {
        // Two gates: if the global strategy disables MARK_LEVEL_FIN nothing is forwarded or
        // logged; otherwise each module with the feature enabled gets the map, and the others are
        // logged as ignoring it.
        if (this.mCCStrategy.isFeatureEnabled("MARK_LEVEL_FIN")) {
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("MARK_LEVEL_FIN")) {
                    kit.addCustomParamsInGame(params);
                } else {
                    GPMLogger.e("addCustomParamsInGame ignored by " + kit.getModuleName());
                }
            }
        }
    }

    public void addCustomParamsInStepEvent(String eventName, Map<String, String> params) {
        if (this.mCCStrategy.isFeatureEnabled("POST_STEP_EVENT")) {
            for (GPMModuleTemplate kit : GPMAgent.this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("POST_STEP_EVENT")) {
                    kit.addCustomParamsInStepEvent(eventName, params);
                } else {
                    GPMLogger.e("addCustomParamsInStepEvent ignored by " + kit.getModuleName());
                }
            }
        }
    }

    /**
     * Same two-gate pattern as the other forwarders, but modules that refuse are logged at debug
     * level rather than error.
     */
    public void beginExtTag(String tagName) {
        if (this.mCCStrategy.isFeatureEnabled("EXT_TAG_FUNC")) {
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("EXT_TAG_FUNC")) {
                    kit.beginExtTag(tagName);
                } else {
                    GPMLogger.d("beginExtTag ignored by " + kit.getModuleName());
                }
            }
        }
    }

    public void beginTag(String tagName) {
        if (this.mCCStrategy.isFeatureEnabled("TAG_FUNC")) {
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("TAG_FUNC")) {
                    kit.beginTag(tagName);
                } else {
                    GPMLogger.d("beginTag ignored by " + kit.getModuleName());
                }
            }
        }
    }

    /**
     * Returns -1 when the global gate is closed, before initContext, or when no module enables the
     * feature; otherwise only the first enabled module answers and later modules are never
     * consulted.
     */
    public int checkDCLSByQcc(String qccName, String qccValue, String defaultValue) {
        if (!this.mCCStrategy.isFeatureEnabled("CHECK_DECLS_BY_QCC")) {
            return -1;
        }
        for (GPMModuleTemplate kit : this.mSDKKitList) {
            if (kit.getCCStrategy().isFeatureEnabled("CHECK_DECLS_BY_QCC")) {
                return kit.checkDCLSByQcc(qccName, qccValue, defaultValue);
            }
            GPMLogger.d("checkDCLSByQcc ignored by " + kit.getModuleName());
        }
        return -1;
    }

    public int checkDCLSByQccSync(String qccName, String qccValue, String defaultValue) {
        if (!this.mCCStrategy.isFeatureEnabled("CHECK_DECLS_BY_QCC_SYNC")) {
            return -1;
        }
        for (GPMModuleTemplate kit : this.mSDKKitList) {
            if (kit.getCCStrategy().isFeatureEnabled("CHECK_DECLS_BY_QCC_SYNC")) {
                return kit.checkDCLSByQccSync(qccName, qccValue, defaultValue);
            }
            GPMLogger.d("checkDCLSByQccSync ignored by " + kit.getModuleName());
        }
        return -1;
    }

    /**
     * Returns -1 unless the global check passes and some module passes its own check; the first
     * such module's result is returned.
     */
    public int checkDCLSByString(String sourceString, String qccName, String qccValue, String defaultValue) {
        if (!this.mCCStrategy.isFeatureEnabled("FEATURE_CHECK_DECLS_BY_STRING")) {
            return -1;
        }
        for (GPMModuleTemplate kit : this.mSDKKitList) {
            if (kit.getCCStrategy().isFeatureEnabled("CHECK_DECLS_BY_QCC")) {
                return kit.checkDCLSByString(sourceString, qccName, qccValue, defaultValue);
            }
            GPMLogger.d("checkDCLSByString ignored by " + kit.getModuleName());
        }
        return -1;
    }

    /**
     * Modules that disable the feature are skipped silently, unlike the tag methods, which log.
     */
    public void detectInTimeout() {
        if (!this.mCCStrategy.isFeatureEnabled("DETECH_IN_TIMEOUT")) {
            return;
        }
        for (GPMModuleTemplate kit : this.mSDKKitList) {
            if (kit.getCCStrategy().isFeatureEnabled("DETECH_IN_TIMEOUT")) {
                kit.detectInTimeout();
            }
        }
    }

    /**
     * Fetches the SessionState singleton itself, so it can be called before initContext.
     */
    public void disableDomCDNDomain() {
        this.mSessionState = SessionState.getInstance();
        this.mSessionState.disableDomCDNURL();
        GPMLogger.v("Overseas URL");
    }

    /**
     * Ungated: every module is told to enable its post-event function.
     */
    public void enableApmStepEvent() {
        for (GPMModuleTemplate kit : this.mSDKKitList) {
            kit.enablePostEventFunc();
        }
    }

    /**
     * Switches debug mode in the modules only; the native helper is switched in initContext or by
     * verbose mode.
     */
    public void enableDebugMode() {
        if (this.mCCStrategy.isFeatureEnabled("ENABLED_DEBUG_MODE")) {
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("ENABLED_DEBUG_MODE")) {
                    kit.enableDebugMode();
                }
            }
        }
    }

    public void endExtTag(String tagName) {
        if (this.mCCStrategy.isFeatureEnabled("EXT_TAG_FUNC")) {
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("EXT_TAG_FUNC")) {
                    kit.endExtTag(tagName);
                } else {
                    GPMLogger.d("endExtTag ignored by " + kit.getModuleName());
                }
            }
        }
    }

    public void endTag() {
        if (this.mCCStrategy.isFeatureEnabled("TAG_FUNC")) {
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("TAG_FUNC")) {
                    kit.endTag();
                } else {
                    GPMLogger.d("endTag ignored by " + kit.getModuleName());
                }
            }
        }
    }

    /**
     * Returns -1 before initContext; otherwise ApmInfoMgr answers using the stored application
     * context.
     */
    public int getApmInfo(int infoType, boolean enabled) {
        if (this.mContext == null) {
            return -1;
        }
        return ApmInfoMgr.getInstance().getInfo(this.mContext, infoType, enabled);
    }

    public int getDiskStorageAvailableSizeInKiB() {
        if (this.mContext == null) {
            return -1;
        }
        try {
            // Takes the right element of the pair from getInternalFlashSz, narrows it to int and
            // shifts left by 10, which multiplies by 1024: a value of 3 yields 3072.
            final int intValue = ((Long) DeviceInfoHelper.getInternalFlashSz(this.mContext).getRight()).intValue() << 10;
            GPMLogger.d("FreeDisk size: " + intValue);
            return intValue;
        } catch (Exception e) {
            com.tencent.beacon.core.wup.d_2.w(e, new StringBuilder("getDiskStorageAvailableSizeInKiB: "));
            return -2;
        }
    }

    public String getErrorMsg(int errorCode) {
        // The loop returns on its first pass, so only the first module (APM when it was built)
        // translates the code; with no modules, StringUtils.withPrefix joins the code with the
        // "unknow error: " prefix.
        for (GPMModuleTemplate kit : this.mSDKKitList) {
            return kit.getErrorMsg(errorCode);
        }
        return StringUtils.append(errorCode, "unknow error: ");
    }

    /**
     * Returns an empty string before initContext; afterwards the universal session id from the
     * session state.
     */
    public String getSDKDefinedDeviceID() {
        if (this.mContext == null) {
            return "";
        }
        return SessionState.getInstance().getUniversalSessionId();
    }

    public String getSDKVersion() {
        GPMLogger.v("GetSDKVersion");
        // Fixed string; initBuglyShareReport writes the same value.
        return "8.4.1.2.3.5";
    }

    /**
     * Returns 10003 when the global INIT feature is off, 10001 on a repeated call and 10002 when
     * no context can be found; otherwise the result of the last module initialized, or 0 if none
     * was. InitType is a bit set of disable options: 0 builds both modules, 1 only GEM, 2 only
     * APM, 3 neither.
     */
    public int initContext(Context context, String appId, String appKey, boolean openDebug, int InitType) {
        // 设置Java层的日志回调
        GPMLogger.setLogObserver(new GeneralObserver("GPMOnLog", false));
        if (!this.mCCStrategy.isFeatureEnabled("INIT")) {
            GPMLogger.e("ignored by cc");
            return 10003;
        }
        if (this.mIsInitContext) {
            GPMLogger.e("InitContext has benn invoked");
            return 10001;
        }
        // A null context falls back to the reflective lookup; 10002 is returned only if that also
        // fails.
        if (context == null) {
            context = getApplication();
            if (context == null) {
                GPMLogger.e("get Context is null");
                return 10002;
            }
        }
        int initKitResult = 0;

        // Set before any module runs, so once a call gets past the checks every later call returns
        // 10001, even if a module fails to initialize.
        this.mIsInitContext = true;
        // Keeps the application-wide context rather than the caller's, so an Activity passed in is
        // not retained.
        this.mContext = context.getApplicationContext();
        // The verbose check and the preferences write both read mContext, so they must follow its
        // assignment.
        this.doCheckVerboseMode(this.mContext);
        this.initBuglyShareReport();
        this.mDeviceInfoHelper = new DeviceInfoHelper(this.mContext,"1.0");
        // The session state is initialized before WeSightConnection reads its ids below and before
        // the modules receive it.
        this.mSessionState = SessionState.getInstance();
        this.mSessionState.initSessionState(this.mContext, appId, this.mDeviceInfoHelper.mBundleId,
                this.mDeviceInfoHelper.mAppDistVersion, this.mDeviceInfoHelper.mAppBuildVersion, appKey,
                openDebug);
        // 设置WeSightConnection的成员变量
        WeSightConnection.setConnectionUUids(this.mSessionState.getUniversalSessionId(),
                this.mSessionState.getSessionId(), "");

        // Only the native side is put into debug mode here; the modules get openDebug through
        // their own initContext.
        if (openDebug) {
            GPMNativeHelper.enableDebugMode();
        }
        // Example: InitType 1 gives 1 & 1 = 1, so APM is skipped, and 1 & 2 = 0, so GEM is built.
        if ((InitType & GPMComponentDisableOption.GPMComponentDisableAPM.ordinal()) == 0) {
            ApmModule kit = new ApmModule("APM", appId, new APMCCStrategy(openDebug, this.mContext),
                    this.mTdmReporterExecStatusHelper, this.mSessionState, this.mDeviceInfoHelper);
            this.mSDKKitList.add(kit);
        }
        if ((InitType & GPMComponentDisableOption.GPMComponentDisableGEM.ordinal()) == 0) {
            GemModule kit = new GemModule("GEM", appId, new GemCCStrategy(),
                    this.mTdmReporterExecStatusHelper, this.mSessionState, this.mDeviceInfoHelper);
            this.mSDKKitList.add(kit);
        }
        // Each enabled module gets setContext before its own initContext; initKitResult is
        // overwritten each time, so if APM returns an error code and GEM returns 0, this method
        // returns 0.
        for (GPMModuleTemplate kit : this.mSDKKitList) {
            if (kit.getCCStrategy().isFeatureEnabled("INIT")) {
                kit.setContext(this.mContext);
                initKitResult = kit.initContext(appId, appKey, openDebug);
            } else {
                // 云控不允许时跳过该模块的初始化
                GPMLogger.e("initContext ignored by " + kit.getModuleName());
            }
        }
        GPMLogger.w("GPM init finished");
        return initKitResult;

    }

    public void initStepEventContext() {
    }

    /**
     * POST_STEP_EVENT also gates postStepEvent and both addCustomParamsInStepEvent overloads, so
     * one switch controls all of them.
     */
    public void linkStepEventSession(String sessionId) {
        if (!this.mCCStrategy.isFeatureEnabled("POST_STEP_EVENT")) {
            return;
        }
        for (GPMModuleTemplate kit : this.mSDKKitList) {
            if (kit.getCCStrategy().isFeatureEnabled("POST_STEP_EVENT")) {
                kit.linkStepEventSession(sessionId);
            } else {
                GPMLogger.d("linkStepEventSession ignored by " + kit.getModuleName());
            }
        }
    }

    /**
     * Ungated, unlike markLevelFin and markLevelLoad.
     */
    public void markLevelContinue() {
        for (GPMModuleTemplate kit : this.mSDKKitList) {
            kit.markLevelContinue();
        }
    }

    public void markLevelFin() {
        if (this.mCCStrategy.isFeatureEnabled("MARK_LEVEL_FIN")) {
            GPMLogger.v("MarkLevelFin: ");
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("MARK_LEVEL_FIN")) {
                    kit.markLevelFin();
                } else {
                    GPMLogger.e("markLevelFin ignored by " + kit.getModuleName());
                }
            }
        }
    }

    public void markLevelLoad(String sceneName) {
        // Unlike most forwarders, a closed global gate is logged here.
        if (!this.mCCStrategy.isFeatureEnabled("MARK_LEVEL_LOAD")) {
            GPMLogger.e("MarkLevelLoad disabled by cc");
            return;
        }
        GPMLogger.v("MarkLevelLoad: " + sceneName);
        for (GPMModuleTemplate kit : this.mSDKKitList) {
            if (kit.getCCStrategy().isFeatureEnabled("MARK_LEVEL_LOAD")) {
                kit.markLevelLoad(sceneName);
            } else {
                GPMLogger.e("MarkLevelLoad ignored by " + kit.getModuleName());
            }
        }
    }

    public void markLevelLoadCompleted() {
        if (this.mCCStrategy.isFeatureEnabled("MARK_LEVEL_LOAD_COMPLETED")) {
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("MARK_LEVEL_LOAD_COMPLETED")) {
                    kit.markLevelLoadCompleted();
                } else {
                    GPMLogger.e("markLevelLoadCompleted ignored by " + kit.getModuleName());
                }
            }
        }
    }

    public void markLevelPause() {
        for (GPMModuleTemplate kit : this.mSDKKitList) {
            kit.markLevelPause();
        }
    }

    /**
     * Forwards the position and the three rotation values unchanged under POST_TRACK_STATE.
     */
    public void postCoordinates(float x, float y, float z, float pitch, float yaw, float roll) {
        if (this.mCCStrategy.isFeatureEnabled("POST_TRACK_STATE")) {
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("POST_TRACK_STATE")) {
                    kit.postCoordinates(x, y, z, pitch, yaw, roll);
                } else {
                    GPMLogger.d("postCoordinates ignored by " + kit.getModuleName());
                }
            }
        }
    }

    public void postEvent(String eventName, Map<String, String> params) {
        if (this.mCCStrategy.isFeatureEnabled("POST_EVENT")) {
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("POST_EVENT")) {
                    kit.postEvent(eventName, params);
                } else {
                    GPMLogger.d("postEvent map ignored by " + kit.getModuleName());
                }
            }
        }
    }

    public void postNetLatency(int latency) {
        if (this.mCCStrategy.isFeatureEnabled("POST_NETWORK_LATENCY")) {
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("POST_NETWORK_LATENCY")) {
                    kit.postNetLatency(latency);
                } else {
                    GPMLogger.d("postNetLatency ignored by " + kit.getModuleName());
                }
            }
        }
    }

    public void postStepEvent(String category, int stepId, int status, int code, String msg, String extKey,
            boolean authorize, boolean finish) {
        if (this.mCCStrategy.isFeatureEnabled("POST_STEP_EVENT")) {
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("POST_STEP_EVENT")) {
                    kit.postStepEvent(category, stepId, status, code, msg, extKey, authorize, finish);
                } else {
                    GPMLogger.d("postStepEvent ignored by " + kit.getModuleName());
                }
            }
        }
    }

    public void releaseStepEventContext() {
    }

    public void saveFps(float fps, int minFps, int maxFps, int frameCount, int jankCount, int bigJankCount,
            int cpuUsage, int memUsage, int temperature, int batteryLevel, String sceneName) {
        // A closed global gate returns silently; modules that refuse are logged at warning level.
        if (!this.mCCStrategy.isFeatureEnabled("SAVE_FPS")) {
            return;
        }
        GPMLogger.v("SaveFps: " + sceneName);

        for (GPMModuleTemplate kit : this.mSDKKitList) {
            if (kit.getCCStrategy().isFeatureEnabled("SAVE_FPS")) {
                kit.saveFps(fps, minFps, maxFps, frameCount, jankCount, bigJankCount, cpuUsage, memUsage,
                        temperature, batteryLevel, sceneName);
            } else {
                GPMLogger.w("saveFps ignored by " + kit.getModuleName());
            }
        }
    }

    public void saveGpuInfo(String gpuInfo) {
        // Uses the MARK_LEVEL_LOAD feature key, so turning that key off stops both scene-load
        // marks and GPU info.
        if (this.mCCStrategy.isFeatureEnabled("MARK_LEVEL_LOAD")) {
            GPMLogger.i("SaveGpuInfo: " + gpuInfo);
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("MARK_LEVEL_LOAD")) {
                    kit.saveGpuInfo(gpuInfo);
                } else {
                    GPMLogger.i("saveFps ignored by " + kit.getModuleName());
                }
            }
        }
    }

    /**
     * Ungated: every module scans.
     */
    public void scanWifiInfo() {
        for (GPMModuleTemplate kit : this.mSDKKitList) {
            kit.ScanWifiInfo();
        }
    }

    /**
     * Modules that disable DEF_DCLS are skipped without logging.
     */
    public void setDefinedDeviceClass(int deviceClass) {
        if (!this.mCCStrategy.isFeatureEnabled("DEF_DCLS")) {
            return;
        }
        for (GPMModuleTemplate kit : this.mSDKKitList) {
            if (kit.getCCStrategy().isFeatureEnabled("DEF_DCLS")) {
                kit.setDefinedDeviceClass(deviceClass);
            }
        }
    }

    public void setEngineMetaInfo(int engineTypeID, String engineVersion, int frameNumber, String programBranch,
            String buildCodeCommitID, String tdrVersion, int platformSubCode, int deviceSubCode,
            int type, int graphicsSubCode, int osSubCode) {
        // Maps the engine id: 1 to Unity, 2 to Unreal, and any other value, such as 0 or 3, stays
        // UnKnow; the other arguments pass to the static EngineMetaInfoHandler unchanged, so no
        // module or initContext is needed.
        EngineMetaInfoHandler.EngineType engineType = EngineMetaInfoHandler.EngineType.UnKnow;

        switch (engineTypeID) {
            case 1:
                engineType = EngineMetaInfoHandler.EngineType.Unity;
                break;
            case 2:
                engineType = EngineMetaInfoHandler.EngineType.Unreal;
                break;
        }
        EngineMetaInfoHandler.getEngineMetaInfo();
        EngineMetaInfoHandler.setEngineMetaInfo(engineType, engineVersion, frameNumber,
                programBranch, buildCodeCommitID, tdrVersion, platformSubCode, deviceSubCode, type, graphicsSubCode,
                osSubCode);
    }

    /**
     * Modules that disable SET_OPENID are skipped without logging.
     */
    public void setOpenId(String openId) {
        if (!this.mCCStrategy.isFeatureEnabled("SET_OPENID")) {
            return;
        }
        for (GPMModuleTemplate kit : this.mSDKKitList) {
            if (kit.getCCStrategy().isFeatureEnabled("SET_OPENID")) {
                kit.setOpenId(openId);
            }
        }
    }

    /**
     * Forwards both quality values unchanged to modules that enable SET_QUALITY.
     */
    public void setQulaity(int quality, int subQuality) {
        if (this.mCCStrategy.isFeatureEnabled("SET_QUALITY")) {
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("SET_QUALITY")) {
                    kit.setQulaity(quality, subQuality);
                } else {
                    GPMLogger.d("setQulaity ignored by " + kit.getModuleName());
                }
            }
        }
    }

    /**
     * Modules that refuse SET_SERVERINFO are skipped without logging.
     */
    public void setServerInfo(String serverName, String serverAddress) {
        if (this.mCCStrategy.isFeatureEnabled("SET_SERVERINFO")) {
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("SET_SERVERINFO")) {
                    kit.setServerInfo(serverName, serverAddress);
                }
            }
        }
    }

    /**
     * Ungated: every module receives the target frame rate.
     */
    public void setTargetFramerate(int framerate) {
        for (GPMModuleTemplate kit : this.mSDKKitList) {
            kit.setTargetFramerate(framerate);
        }
    }

    public void setVersionIden(String versionIden) {
        if (this.mCCStrategy.isFeatureEnabled("SET_VERSION_IDEN")) {
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("SET_VERSION_IDEN")) {
                    kit.setVersionIden(versionIden);
                }
            }
        }
    }

    /**
     * Ungated: every module receives the same server time.
     */
    public void syncServerTime(long serverTime) {
        GPMLogger.d("syncServerTime");
        for (GPMModuleTemplate kit : this.mSDKKitList) {
            kit.syncServerTime(serverTime);
        }
    }

    /**
     * String form of the map overload above, with the same MARK_LEVEL_FIN gates.
     */
    public void addCustomParamsInGame(String params) {
        if (this.mCCStrategy.isFeatureEnabled("MARK_LEVEL_FIN")) {
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("MARK_LEVEL_FIN")) {
                    kit.addCustomParamsInGame(params);
                } else {
                    GPMLogger.e("addCustomParamsInGame ignored by " + kit.getModuleName());
                }
            }
        }
    }

    /**
     * String form of the map overload, under the same POST_STEP_EVENT gates.
     */
    public void addCustomParamsInStepEvent(String eventName, String params) {
        if (this.mCCStrategy.isFeatureEnabled("POST_STEP_EVENT")) {
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("POST_STEP_EVENT")) {
                    kit.addCustomParamsInStepEvent(eventName, params);
                } else {
                    GPMLogger.e("addCustomParamsInStepEvent ignored by " + kit.getModuleName());
                }
            }
        }
    }

    public void postEvent(String eventName, String params) {
        if (this.mCCStrategy.isFeatureEnabled("POST_EVENT")) {
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("POST_EVENT")) {
                    kit.postEvent(eventName, params);
                } else {
                    GPMLogger.d("postEvent ss ignored by " + kit.getModuleName());
                }
            }
        }
    }

    /**
     * The integer id routes to postDyeingEvent rather than postEvent, under the same POST_EVENT
     * gates as the named-event overloads.
     */
    public void postEvent(int eventId, String params) {
        if (this.mCCStrategy.isFeatureEnabled("POST_EVENT")) {
            for (GPMModuleTemplate kit : this.mSDKKitList) {
                if (kit.getCCStrategy().isFeatureEnabled("POST_EVENT")) {
                    kit.postDyeingEvent(eventId, params);
                } else {
                    GPMLogger.d("postEvent is ignored by " + kit.getModuleName());
                }
            }
        }
    }

}
