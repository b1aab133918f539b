/*
 * Connects a game's performance-monitoring calls to a native collector, which is reached only
 * through `GPMNativeHelper`. `initContext` must run first and runs once. It resolves the
 * cloud-control strategy, restores the cached open id, starts the networking and startup threads,
 * builds the lifecycle observers and starts native monitoring. Scene calls (`markLevelLoad`,
 * `markLevelLoadCompleted`, pause and continue, `markLevelFin`) and tag calls share the current
 * scene name, the tag stack and a per-scene index. Each call is first gated by `validCheck`. The
 * static semaphore ties `startUpFinish`, which may run before initialization, to the end of a
 * successful `initContext`.
 */
package com.tencent.gcloud.gpm.apm;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.app.GameManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import com.appsflyer.internal.n_2;
import com.tencent.gcloud.gpm.apm.app.AppFrameRate;
import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.matrix.backtrace.Backtrace;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.qcc.QccAgent;
import com.tencent.gcloud.gpm.receiver.ReceiverMgr;
import com.tencent.gcloud.gpm.reporter.RequestCosImp;
import com.tencent.gcloud.gpm.reporter.RequestImp;
import com.tencent.gcloud.gpm.reporter.TDMReportExecStatusHelper;
import com.tencent.gcloud.gpm.service.ServiceAgent;
import com.tencent.gcloud.gpm.stepevent.StepEventPortal;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.template.GPMModuleTemplate;
import com.tencent.gcloud.gpm.utils.ActivityHelper;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.FileUtil;
import com.tencent.gcloud.gpm.utils.GPMLogger;
import com.tencent.gcloud.gpm.utils.WeSightConnection;
import com.tencent.gcloud.gpm.wifi.WifiScanner;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.Semaphore;

@SuppressLint("NewApi")
public class ApmModule extends GPMModuleTemplate {
    /**
     * Starts with zero permits, so the startup-report thread blocks until `initContext` releases
     * one after it fully succeeds.
     */
    private static Semaphore mInitSem = new Semaphore(0);
    /**
     * Elapsed-realtime stamp of the first `startUpFinish` call; zero means it has not run yet, and
     * any later call returns early.
     */
    private static long mStartUpTIme;
    /**
     * Computed by `checkFirstLaunch` near the end of `initContext`, before the semaphore is
     * released, so the startup thread reads the updated value.
     */
    private static boolean sIsFirstLaunch = false;
    private String mOpenId = null;
    private APMCCStrategy mAPMCCStrategy = null;
    /**
     * Next scene index to hand out; `markLevelLoad` copies it into `sBackwardStartIdx` and then
     * increments it, so the first scene gets 30000 and the next 30001.
     */
    private int sForwardStartIdx = 30000;
    /**
     * Index of the current scene, passed with every scene and tag call to the native side so those
     * events attach to the scene that `markLevelLoad` opened.
     */
    private int sBackwardStartIdx = 30000;
    private String mCurrentSceneName = null;
    private boolean mIsLevelLoaded = false;
    private boolean mIsLevelFin = false;
    private int mFusionQuality = 0;
    private QccAgent mQccAgent = null;
    private boolean mIsGpuInfoNativeSet = false;
    /**
     * Names of the open nested tags for the current scene; limited to 8 entries and cleared on
     * each `markLevelLoad`.
     */
    private Stack<String> mTagStack = new Stack<String>();
    private Routine mRoutine = null;
    private ReceiverMgr mReceiverMgr = null;
    private TrimMemMgr mTrimMemMgr = null;
    private StepEventPortal mStepPortal = null;
    /**
     * Set only at the end of a successful `initContext`; `validCheck` and `TraceRoute` refuse to
     * work while it is false.
     */
    private boolean mApmModelInit = false;
    /**
     * Set as soon as `initContext` starts, so any second call returns -1, even when the first call
     * stopped early with 10003.
     */
    private boolean mApmModelDuplicateInit = false;
    private boolean mBuglySet = false;
    private long mSyncServerTime = 0;
    private long mSyncLocalTime = 0;
    private ServiceAgent mServiceAgent = new ServiceAgent();
    private long mSceneLoadTimestamp = 0;
    private int mSceneLoadTime = 0;
    private WifiScanner mWifiScanner = null;
    private VirtualDisplayListener mDisplayListener = null;
    /**
     * Starts empty, so `GetCSDeviceId` keeps retrying the lookup until it yields a non-empty id.
     */
    private String mCrashSightDeviceId = new String();
    /**
     * Wall-clock time of the last networking report, used by `markLevelLoad` to re-run the report
     * after 30 hours.
     */
    private long mInitTimeInMills = 0;
    private AppFrameRate mAppFrameRate = null;
    /**
     * True between `markLevelPause` and `markLevelContinue`; while it is set, tag calls and
     * `markLevelLoadCompleted` are rejected.
     */
    private boolean mScenePause = false;
    private ScreenBrightnessMgr mScreenBrightnessMgr = null;
    private CellularMgr mCellularMgr = null;

    public ApmModule(String appId, String apkLicense, CCStrategyTemplate cCStrategyTemplate,
                     TDMReportExecStatusHelper tdmReportExecStatusHelper,
                     SessionState sessionState, DeviceInfoHelper deviceInfoHelper) {
        super(appId, apkLicense, cCStrategyTemplate, tdmReportExecStatusHelper,
                sessionState, deviceInfoHelper);
    }

    /**
     * Fetches the device id from `WeSightConnection` only while the cached value is empty, and
     * passes it to native code only once it is non-empty. Because of this, it is cheap to call
     * again from `markLevelLoad`.
     */
    private void GetCSDeviceId() {
        if(mCrashSightDeviceId.isEmpty()) {
            mCrashSightDeviceId = WeSightConnection.GetCSDeviceId();
            if(!mCrashSightDeviceId.isEmpty()) {
                GPMNativeHelper.SetCsDeviceId(mCrashSightDeviceId);
            }
        }
    }

    /**
     * Returns the system game mode on API level S and above. It returns -1 on older devices, or
     * when the `GameManager` lookup throws.
     */
    private int GetGameMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                GameManager gameManager = mContext.getSystemService(GameManager.class);
                return gameManager.getGameMode();
            } catch (Exception e) {
                GPMLogger.e(e.getMessage());
            }
        }
        return -1;
    }

    /**
     * Returns false until the strategy has been resolved in `initContext`, so no networking report
     * starts before that point.
     */
    private boolean NeedNetworking() {
        if(mAPMCCStrategy == null) {
            return false;
        }
        return mAPMCCStrategy.isFeatureEnabled("FEATURE_NETWORKING_MIN");
    }

    /**
     * Logs the last exit record on API level R and above when the exit-info feature is enabled. A
     * returned list with exactly one entry is logged; an empty list or one with several entries is
     * ignored.
     */
    private void PostExitReason() {
        if(!mAPMCCStrategy.isFeatureEnabled("FEATURE_EXIT_INFO") ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }

        try {
            ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
            if(am != null) {
                List<?> exitReasons = n_2.q(am, mDeviceInfoHelper.mBundleId);
                if(exitReasons != null && exitReasons.size() == 1) {
                    ApplicationExitInfo exitInfo = (ApplicationExitInfo) exitReasons.get(0);
                    if(exitInfo != null) {
                        GPMLogger.d("ExitReason " + exitInfo.getReason() + " " + exitInfo.getStatus() + " " +
                                (int)exitInfo.getPss() + " "  + (int)exitInfo.getRss() + " " + exitInfo.getTimestamp());
                    }
                }
            }
        } catch(Exception e) {

        }
    }

    /**
     * Writes a fixed marker string under a fixed key in a shared preferences file when the stored
     * value differs, for example on a fresh install where it reads as "N/A". `mBuglySet` becomes
     * true only after a write, so a matching stored value leaves it false.
     */
    private void buglyShare() {
        if(mContext == null || mBuglySet) {
            return;
        }

        SharedPreferences settings = mContext.getSharedPreferences("BuglySdkInfos", 0);
        if (settings != null) {
            String value = settings.getString("b563002ef4", "N/A");
            if(value == null || value.equals("N/A") || !value.equals("8.4.1.2.3.5")) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("b563002ef4", "8.4.1.2.3.5");
                editor.commit();
                mBuglySet = true;
            }
        }
    }

    /**
     * Reports a first launch whenever the stored "dist#build" string differs from the current one.
     * For example, a stored "1.2#45" against a current "1.3#46" returns true. The first run ever
     * reads "N/A", so it also returns true. The current string is saved each time, so the next run
     * with the same build returns false.
     */
    private boolean checkFirstLaunch() {
        String currentVersion = mDeviceInfoHelper.mAppDistVersion + "#" + mDeviceInfoHelper.mAppBuildVersion;
        String lastCheckVersion = "";
        boolean versionChanged = false;

        if(mContext != null) {
            SharedPreferences preferences = mContext.getSharedPreferences("apm_cfg", 0);
            if(preferences != null) {
                lastCheckVersion = preferences.getString("apm_version_check", "N/A");
                versionChanged = !lastCheckVersion.equals(currentVersion);

                SharedPreferences.Editor editor = preferences.edit();
                if(editor != null) {
                    editor.putString("apm_version_check", currentVersion);
                    editor.commit();
                }
            }
        }


        GPMLogger.d(new StringBuilder("currentVersion :").append(currentVersion).append(" ").append(lastCheckVersion).append(" ").append(versionChanged).toString());

        return versionChanged;
    }

    /**
     * Keeps the open id and the "apm_cfg" preference in step. An id set before init is saved
     * there. Without one, the last saved id is restored, defaulting to "APM_HN", and pushed to
     * native code. `RequestImp.initOnce` then receives a non-null id.
     */
    private void initCachedOpenId() {
        if(mOpenId != null) {
            SharedPreferences preferences = mContext.getSharedPreferences("apm_cfg", 0);
            if(preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if(editor != null) {
                    editor.putString("apm_user_name", mOpenId);
                    editor.commit();
                }
            }
        }
        if(mOpenId == null) {
            SharedPreferences preferences = mContext.getSharedPreferences("apm_cfg", 0);
            if(preferences != null) {
                mOpenId = preferences.getString("apm_user_name", "APM_HN");
                GPMLogger.d("retrive last login name : " + mOpenId);
                if(mOpenId != null) {
                    GPMNativeHelper.setOpenId(mOpenId);
                }
            }
        }
    }

    /**
     * Opens and closes "tri_init" in private mode so that the file exists, as an empty file, in
     * the app files directory. It then ensures a "perfsight" folder there; a failure to open the
     * file is only printed.
     */
    private void preCreateFile() {
        FileOutputStream fos = null;
        try {
            fos = mContext
                    .openFileOutput("tri_init", Context.MODE_PRIVATE);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileUtil.CreateFolder(mContext.getFilesDir(), "perfsight");
    }

    /**
     * Static, so it can run before any module exists. Only the first call counts. The report
     * itself runs on its own thread, so the caller never blocks.
     */
    public static void startUpFinish() {
        if (mStartUpTIme != 0) {
            return;
        }

        mStartUpTIme = SystemClock.elapsedRealtime();

        Runnable startupMsg = new Runnable() {
            public void run() {
                try {
                    long startTime = 0;
                    // The process start time is read only when the SDK level is above 24;
                    // otherwise zero is sent.
                    if (Build.VERSION.SDK_INT > 24) {
                        startTime = android.os.Process.getStartElapsedRealtime();
                    }
                    // Waits here until `initContext` succeeds, so `sIsFirstLaunch` is already
                    // computed when the time is posted.
                    mInitSem.acquire();
                    GPMNativeHelper.postStartUpTime(mStartUpTIme, startTime, sIsFirstLaunch);
                } catch (Exception e) {
                    com.tencent.beacon.core.wup.d_2.w(e, new StringBuilder("post startUpTime error: "));
                }
            }
        };
        Thread payloadThread = new Thread(startupMsg);
        payloadThread.setName("APM-startUpFinishThread");
        payloadThread.start();
    }

    /**
     * Applies the shared gate in a fixed order: the strategy is resolved, the module is
     * initialized, the named feature is enabled, and local PerfSight is enabled. It logs and
     * returns false at the first check that fails.
     */
    private boolean validCheck(String functionName, String functionEnable) {
        if (mAPMCCStrategy == null) {
            GPMLogger.e("funcname: " + functionName + " cc is null");
            return false;
        }

        if (!mApmModelInit) {
            GPMLogger.e("APM module inited failed");
            return false;
        }

        if (!mAPMCCStrategy.isFeatureEnabled(functionEnable)) {
            GPMLogger.v("funcname: " + functionName + " disabled by qcc");
            return false;
        }

        if (!ApmLocalStrategy.getInstance().IsPerfSightEnable()) {
            GPMLogger.w("APM module stop");
            return false;
        }

        return true;
    }

    /**
     * Only a non-forced call closes an open scene. A forced call, or a call with no open scene,
     * does nothing.
     */
    @Override
    public void AutoEndScene(boolean bForce) {
        if (!bForce) {
            if (mCurrentSceneName != null) {
                markLevelFin();
            }
        }
    }

    @Override
    public void PostFrame() {
    }

    @Override
    public void ScanWifiInfo() {
        if(mWifiScanner != null) {
            mWifiScanner.ScanWifi();
        }
    }

    /**
     * Checks only the init flag, not the cloud-control features that `validCheck` gates.
     */
    @Override
    public void TraceRoute(String host) {
        if (mApmModelInit == false) {
            GPMLogger.e("APM module inited failed");
            return;
        }

        GPMNativeHelper.traceRoute(host);
    }

    /**
     * Extension tags skip the stack that `beginTag` keeps, so they have no nesting limit or
     * duplicate check. Unlike `beginTag`, a missing scene is only logged and not dispatched in
     * debug mode.
     */
    @Override
    public void beginExtTag(String tagName) {
        if(!validCheck("beginExtTag", "EXT_TAG_FUNC")) {
            return;
        }

        if (mCurrentSceneName == null) {
            GPMLogger.e("beginExtTag error, there's no scene been marked");
            return;
        }

        if(mScenePause) {
            GPMLogger.w("beginExtTag ERROR, scene is suspended");
            return;
        }

        if (tagName == null) {
            GPMLogger.e("AddTag ERROR, TagName is null");
            return;
        }

        // Sends the begin-extension code with the current scene index; the tag name is the only
        // payload.
        GPMNativeHelper.levelControl(sBackwardStartIdx, 15, 0, tagName, "");
        GPMLogger.i("beginExtTag: " + tagName + " in Level " + mCurrentSceneName);
    }

    /**
     * Pushes a tag onto the stack for the current scene and reports it to native code, so `endTag`
     * can later close the most recent one.
     */
    @Override
    public void beginTag(String tagName) {
        if(!validCheck("beginTag", "TAG_FUNC")) {
            return;
        }

        if (mCurrentSceneName == null) {
            GPMLogger.e("AddTag ERROR, no current scene marked");
            if(GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "beginTagError, no scene marked");
            }
            return;
        }

        if(mScenePause) {
            GPMLogger.w("beginTag ERROR, scene is suspended");
            return;
        }

        if (tagName == null) {
            GPMLogger.e("AddTag ERROR, TagName is null");
            return;
        }

        // At most 8 nested tags per scene; a ninth `beginTag` is rejected until an `endTag` pops
        // one.
        if (mTagStack.size() >= 8) {
            GPMLogger.e("AddTag ERROR, reaches max limit 8, return");
            if(GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "AddTag ERROR, reaches max limit 8");
            }
            return;
        }

        // Only an immediate repeat of the top tag is rejected. For example, A,B,A is allowed but
        // A,A is not.
        if (0 != mTagStack.size()) {
            if (mTagStack.peek().equals(tagName)) {
                GPMLogger.e("AddTag ERROR, equals the last TagName : " + tagName);
                if(GPMLogger.isDebugMode()) {
                    GPMLogger.dispatch(-1, "AddTag ERROR, equals the last TagName : " + tagName);
                }
                return;
            }
        }

        mTagStack.push(tagName);
        GPMNativeHelper.levelControl(sBackwardStartIdx, 11, 0, tagName, "");
        GPMLogger.i("BeginTag: " + tagName + " in Level " + mCurrentSceneName);
        if(GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "BeginTag: " + tagName);
        }
    }

    /**
     * Each of the three DCLS checks returns -1 when it is gated off, or when the QCC agent was
     * never created in `initContext`. Otherwise it returns the agent's result.
     */
    @Override
    public int checkDCLSByQcc(String ruleName, String hashString, String reportUrl) {
        if(!validCheck("checkDCLSByQcc", "DEF_DCLS")) {
            return -1;
        }

        if(mQccAgent == null) {
            return -1;
        }

        return mQccAgent.checkDCLSByQcc(ruleName, hashString, reportUrl);
    }

    @Override
    public int checkDCLSByQccSync(String params, String fileName, String udt) {
        if(!validCheck("checkDCLSByQccSync", "DEF_DCLS")) {
            return -1;
        }

        if(mQccAgent == null) {
            return -1;
        }

        return mQccAgent.checkDCLSByQccSync(params, fileName, udt);
    }

    @Override
    public int checkDCLSByString(String path, String filter, String content, String udt) {
        if(!validCheck("checkDCLSByString", "DEF_DCLS")) {
            return -1;
        }

        if(mQccAgent == null) {
            return -1;
        }

        return mQccAgent.checkDCLSByString(path, filter, content, udt);
    }

    @Override
    public void enableDebugMode() {
        GPMLogger.enableDebugMode();
        GPMNativeHelper.enableDebugMode();
    }

    /**
     * The strategy null check matters when `initContext` marked the module as initialized before
     * the strategy was resolved.
     */
    @Override
    public void enablePostEventFunc() {
        if (mApmModelInit == false) {
            GPMLogger.e("APM module inited failed");
            return;
        }

        if (mAPMCCStrategy == null) {
            return;
        }

        mAPMCCStrategy.enableApmStepEvent();
    }

    /**
     * Closes an extension tag by name, without reference to the tag stack. Any name is forwarded,
     * even one that was never begun.
     */
    @Override
    public void endExtTag(String tagName) {
        if(!validCheck("endExtTag", "EXT_TAG_FUNC")) {
            return;
        }

        if (mCurrentSceneName == null) {
            GPMLogger.e("endExtTag error, there's no scene been marked");
            return;
        }

        if(mScenePause) {
            GPMLogger.w("endExtTag ERROR, scene is suspended");
            return;
        }

        if (tagName == null) {
            GPMLogger.e("endExtTag ERROR, TagName is null");
            return;
        }

        GPMNativeHelper.levelControl(sBackwardStartIdx, 16, 0, tagName, "");
        if(GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "endTag");
        }
    }

    /**
     * Pops the most recent tag, so tags close in reverse order of `beginTag`. The stack check
     * comes before the pause check, so an empty stack is reported even while the scene is paused.
     */
    @Override
    public void endTag() {
        if(!validCheck("endTag", "TAG_FUNC")) {
            return;
        }

        if (0 == mTagStack.size()) {
            GPMLogger.e("EndTag ERROR, there's no tag marked");
            if(GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "EndTag ERROR, there's no tag marked");
            }
            return;
        }

        if(mScenePause) {
            GPMLogger.w("EndTag ERROR, scene is suspended");
            return;
        }

        String tagName = mTagStack.pop();
        GPMNativeHelper.levelControl(sBackwardStartIdx, 13, 0, tagName, "");
        if(GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "endTag");
        }
    }

    /**
     * Maps `initContext` and scene error codes to text, grouped by tens: 100s for level load, 110s
     * for load completed, 120s for level finish and 130s for init. Zero returns an empty string.
     * Any other value, for example 999, returns "unknown error: 999".
     */
    @Override
    public String getErrorMsg(int errorCode) {
        String result = "";
        switch (errorCode) {
            case 0:
                break;
            case 100:
                result = "MarkLevelLoad, AppId is null";
                break;
            case 101:
                result = "MarkLevelLoad, context is null";
                break;
            case 102:
                result = "MarkLevelLoad, SceneName is null";
                break;
            case 103:
                result = "MarkLevelLoad, CC disabled";
                break;
            case 104:
                result = "MarkLevelLoad, Same scene name";
                break;
            case 110:
                result = "MarkLevelLoadCompleted, AppId is null";
                break;
            case 111:
                result = "MarkLevelLoadCompleted, apm disabled";
                break;
            case 112:
                result = "MarkLevelloadCompleted, no scene set";
                break;
            case 113:
                result = "MarkLevelloadCompleted, current level is loaded";
                break;
            case 120:
                result = "MarkLevelFin, appid is null";
                break;
            case 121:
                result = "MarkLevelFin, apm disabled";
                break;
            case 122:
                result = "MarkLevelFin, no scene set";
                break;
            case 123:
                result = "MarkLevelFin, context is null";
                break;
            case 130:
                result = "InitContext, init more than once";
                break;
            case 131:
                result = "InitContext, context is null";
                break;
            case 132:
                result = "InitContext, CC disabled";
                break;
            case 133:
                result = "InitContext, exception occurred";
                break;
            default:
                result = "unknown error: " + errorCode;
                break;
        }

        return result;
    }

    /**
     * Returns -1 on a repeated call, 10003 when the device or cloud control disables collection,
     * and 0 on success. Only the success path sets `mApmModelInit` and releases the startup
     * semaphore.
     */
    @Override
    public int initContext(String appid, String apkLicense, boolean debug) {
        if(mApmModelDuplicateInit) {
            return -1;
        }

        buglyShare();
        // Set before any later check can fail, so even a failed init cannot be retried.
        mApmModelDuplicateInit = true;

        if(mQccAgent == null) {
            mQccAgent = new QccAgent(mContext, appid, mDeviceInfoHelper);
        }

        CCStrategyTemplate cc = mCCStrategyTemplate;
        // Leaves `mAPMCCStrategy` null when the template is another strategy type, and every gated
        // call then fails `validCheck`.
        if (cc instanceof APMCCStrategy) {
            mAPMCCStrategy = (APMCCStrategy) cc;
        }

        if (debug == true) {
            enableDebugMode();
        }

        // Must run before `RequestImp.initOnce` so the request layer receives the restored or
        // saved open id.
        initCachedOpenId();
        RequestImp.initOnce(mContext, mAppId, mOpenId, mDeviceInfoHelper);
        RequestCosImp.initOnce(mContext);

        // The networking report runs on a background thread so init does not wait on the network.
        // Failures are only logged.
        if(NeedNetworking()) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        GPMLogger.w("PerfSight Init Networking");
                        RequestImp.reportNetWorkByPerfSight(true);
                    } catch (Exception e) {
                        com.tencent.beacon.core.wup.d_2.w(e, new StringBuilder("get server info failed: "));
                    }
                }
            }).start();
        }

        // Graphics info is set once here with the second argument true. `markLevelLoad` sets it
        // again with false on its first call.
        preCreateFile();
        EngineMetaInfoHandler.GpuInfo info = EngineMetaInfoHandler.getGpuInfo(mContext, true);
        try {
            GPMNativeHelper.nativeSetGfxInfo(info.getVendor(), info.getRender(), info.getVersion());
        } catch (Exception e) {
            GPMLogger.e("NativeSetGfxInfo Error");
        }

        // On x86 devices, collection stops here unless cloud control opts in. The earlier steps,
        // such as opening the file and the request layer setup, have already run.
        if(DeviceInfoHelper.isArch86() && !mAPMCCStrategy.isFeatureEnabled("X86_OPEN_COLLECT")) {
            GPMLogger.e("x86 collection disabled by cc");
            return 10003;
        }

        // The startup message is sent even if the module checks below disable init, because it
        // comes before them.
        GetCSDeviceId();
        if(mAPMCCStrategy.isFeatureEnabled("LAUNCH_MSG")) {
            Runnable startbootMsg = new Runnable() {
                public void run() {
                    try {
                        Random random = new Random();
                        GPMNativeHelper.packetAndSendByTDM("apm_startup", 0,
                                0, 0, "NA",
                                NetworkUtil.getNetworkState(mContext).getLeft(),
                                System.currentTimeMillis(), 0,
                                random.nextInt(), mSessionState.getSessionId(),
                                mCrashSightDeviceId, mSessionState.getUniversalSessionId(),
                                "NA");
                    } catch (Exception e) {
                        com.tencent.beacon.core.wup.d_2.w(e, new StringBuilder("SendbootMsg error: "));
                    }
                }
            };

            Thread bootMsgThread = new Thread(startbootMsg);
            bootMsgThread.setName("APM-startupThread");
            bootMsgThread.start();
        }

        // Module-level and feature-level disables both return 10003, leaving the module
        // uninitialized.
        if (!mAPMCCStrategy.checkModuleEnabled()) {
            GPMLogger.e("disabled by CC Strategy, init failed");
            return 10003;
        }

        if (!mAPMCCStrategy.isFeatureEnabled("INIT")) {
            GPMLogger.e("init disabled by CC strategy, init failed");
            return 10003;
        }

        GPMLogger.v("APM SDK VERSION: 841");

        // Runs only on the success path, after all disabling checks have passed.
        FileUtil.cleanSpace(mContext);
        mInitTimeInMills = System.currentTimeMillis();

        // Each helper is created only when still null; the duplicate-init guard already keeps this
        // path to a single run.
        if(mReceiverMgr == null) {
            mReceiverMgr = new ReceiverMgr();
            mReceiverMgr.registerStatusReceiver(mContext);
        }

        if(mRoutine == null) {
            mRoutine = new Routine(mContext, mAPMCCStrategy, mDeviceInfoHelper.mBrand);
        }

        if(mTrimMemMgr == null) {
            mTrimMemMgr = new TrimMemMgr(mContext, mAPMCCStrategy);
        }

        if(mWifiScanner == null) {
            mWifiScanner = new WifiScanner(mContext, mAPMCCStrategy);
        }

        if(mDisplayListener == null) {
            mDisplayListener = new VirtualDisplayListener(mContext, mAPMCCStrategy);
        }

        if(mCellularMgr == null) {
            mCellularMgr = new CellularMgr(mContext, mAPMCCStrategy);
        }

        GPMNativeHelper.setGameActivity(ActivityHelper.getCurrentActivityName(), GetGameMode());

        // Every helper listens for activity status changes. The brightness helper is added only
        // when its feature is on, and is otherwise left null.
        List<ActivityStatusChangedInterface> lifecycleObservers = new ArrayList<ActivityStatusChangedInterface>();
        lifecycleObservers.add(mRoutine);
        lifecycleObservers.add(mReceiverMgr);
        lifecycleObservers.add(mTrimMemMgr);
        lifecycleObservers.add(mWifiScanner);
        lifecycleObservers.add(mDisplayListener);
        lifecycleObservers.add(mCellularMgr);
        if(mAPMCCStrategy.isFeatureEnabled("FEATURE_SCREEN_BRIGHTNESS")) {
            mScreenBrightnessMgr = new ScreenBrightnessMgr(mContext);
            lifecycleObservers.add(mScreenBrightnessMgr);
        }

        LifeCycleMgr.registerLifeCycle(mContext, lifecycleObservers);
        // The routine is started after lifecycle registration, so it is already registered for the
        // activity status changes it listens to.
        mRoutine.start();

        GPMNativeHelper.startNativeMonitoring();

        // A missing backtrace library is caught as a `Throwable`, since a failed library load is
        // an error rather than an exception, so init still succeeds without it.
        if(mAPMCCStrategy.isFeatureEnabled("TRACE_THREAD")) {
            try {
                GPMLogger.i("init with backtrace");
                System.loadLibrary("ApmBacktrace");
                Backtrace.Mode mode = Backtrace.Mode.Fp;
                // A configured mode inside the enum range picks that mode by ordinal. Any
                // out-of-range value, negative or too large, keeps `Fp`.
                if (mAPMCCStrategy.getJstMode() < Backtrace.Mode.values().length
                        && mAPMCCStrategy.getJstMode() >= 0) {
                    mode = Backtrace.Mode.values()[mAPMCCStrategy.getJstMode()];
                }
                Backtrace.instance()
                        .configure(mContext.getApplicationContext())
                        .setBacktraceMode(mode)
                        .commit();
            } catch (Throwable e) {
                GPMLogger.i("failed to find backtrace lib");
            }
        }

        GPMLogger.i("PerfSight INIT SUCCESSED");
        // From here `validCheck` can pass. The first-launch flag is computed before the semaphore
        // release, so the waiting startup thread reads the final value.
        mApmModelInit = true;
        sIsFirstLaunch = checkFirstLaunch();
        mInitSem.release();

        mServiceAgent.init(mContext, mAPMCCStrategy);
        PostExitReason();
        return 0;
    }

    @Override
    public void setDefinedDeviceClass(int deviceClass) {
        GPMNativeHelper.setDeviceClass(deviceClass);
    }

    /**
     * Creates the step-event portal on first use and shares it with `postStepEvent`, so both use
     * the same portal and session state.
     */
    @Override
    public void linkStepEventSession(String session) {
        if(!validCheck("linkStepEventSession", "POST_STEP_EVENT")) {
            return;
        }

        if(mStepPortal == null) {
            mStepPortal = new StepEventPortal(mContext, mSessionState);
        }

        if(mStepPortal != null) {
            mStepPortal.linkSession(session);
        } else {
            GPMLogger.e("linkStepEventSession error, portal is null");
        }
    }

    /**
     * A no-op unless the scene is paused, so repeated calls post the native resume code only once.
     */
    @Override
    public void markLevelContinue() {
        if(!validCheck("markLevelContinue", "TAG_FUNC")) {
            return;
        }

        if(mCurrentSceneName == null) {
            GPMLogger.e("markLevelContinue ERROR, no current scene marked");
            return;
        }

        // Returns quietly rather than logging, so continuing a scene that is not paused is not
        // treated as an error.
        if(!mScenePause) {
            return;
        }

        mScenePause = false;
        if(mRoutine != null) {
            mRoutine.markLevelContinue();
        }

        GPMNativeHelper.postPause(2);
    }

    /**
     * Closes the current scene and clears its name, so the next scene call needs a new
     * `markLevelLoad`.
     */
    @Override
    public void markLevelFin() {
        if(!validCheck("markLevelFin", "MARK_LEVEL_FIN")) {
            return;
        }

        if (mCurrentSceneName == null) {
            GPMLogger.e("markLevelFin, no scene marked");
            GPMLogger.dispatch(-1, "markLevelFin, no scene marked");
            return;
        }

        // A paused scene is resumed first, so the native side sees the resume before the finish
        // and the pause flag is cleared.
        if(mScenePause) {
            markLevelContinue();
        }

        mIsLevelFin = true;
        mIsLevelLoaded = false;

        // Uses the same index as the scene's load call, which ties the finish to that scene.
        GPMNativeHelper.levelControl(sBackwardStartIdx, 3, 0, mCurrentSceneName, "");

        GPMLogger.i("markLevelFin, Level : " + mCurrentSceneName);
        String sceneName = mCurrentSceneName;
        // Clearing the name makes later tag, pause and finish calls fail until the next load.
        mCurrentSceneName = null;

        if(mRoutine != null){
            mRoutine.markLevelFin();
        }
        GPMLogger.dispatch(0, "markLevelFin, sceneName: " + sceneName);
    }

    /**
     * Opens a new scene: it links a fresh UUID to the session, resets the tag stack and the load
     * flags, assigns the next scene index, and notifies native code and the routine.
     */
    @Override
    public void markLevelLoad(String sceneName) {
        if (!validCheck("markLevelLoad", "MARK_LEVEL_LOAD"))
            return;

        // The same UUID goes to `WeSightConnection` and to the native load call, which links both
        // records to this scene.
        UUID uid = UUID.randomUUID();
        WeSightConnection.setConnectionUUids(mSessionState.getUniversalSessionId(), mSessionState.getSessionId(), uid.toString());
        GetCSDeviceId();

        if (mTagStack != null) {
            mTagStack.clear();
        }

        // Runs on the first scene only. Based on the vendor reported then and SDK level 29 or
        // above, it decides whether the Qualcomm graphics feature and EGL PSS collection are
        // enabled.
        if (!mIsGpuInfoNativeSet) {
            EngineMetaInfoHandler.GpuInfo info = EngineMetaInfoHandler.getGpuInfo(mContext, false);
            GPMNativeHelper.nativeSetGfxInfo(info.getVendor(), info.getRender(), info.getVersion());
            GPMLogger.d(info.getVendor() + " " + info.getRender() + "  " + info.getVersion());
            mAPMCCStrategy.resetEnabledQualcommGfx(Build.VERSION.SDK_INT >= 29 && "qualcomm".equalsIgnoreCase(info.getVendor()));
            mRoutine.setEglPssEnable(mAPMCCStrategy.isFeatureEnabled("QUALCOMM_GFX"));
            mIsGpuInfoNativeSet = true;
        }

        // Reloading the open scene under the same name is ignored unless that scene is already
        // marked finished. A different name falls through and auto-finishes the old scene below.
        if (mCurrentSceneName != null) {
            if (sceneName.equals(mCurrentSceneName)) {
                if (!mIsLevelFin) {
                    // repeated
                    GPMLogger.e("MarkLevelLoad: scene name is the same, sceneName : " + mCurrentSceneName);
                    GPMLogger.dispatch(-1, "markLevelLoad repeated: " + sceneName + ", filtered");
                    return;
                }
            }
        }

        long time = System.currentTimeMillis();
        // 30 × 60 × 60 × 1000 = 108,000,000 ms, so the networking report re-runs at most once
        // every 30 hours, and only on a scene load.
        if(time - mInitTimeInMills > 30l * 60 * 60 * 1000 && NeedNetworking()) {
            mInitTimeInMills = time;
            GPMLogger.d("re-connect server info");
            new Thread(new Runnable() {
                public void run() {
                    try {
                        RequestImp.reportNetWorkByPerfSight(true);
                    } catch (Exception e) {
                        com.tencent.beacon.core.wup.d_2.w(e, new StringBuilder("get server info failed: "));
                    }
                }
            }).start();
        }

        // A new scene while another is open closes the old one first. This also resumes it if
        // paused and clears its name.
        if(mCurrentSceneName != null) {
            markLevelFin();
            GPMLogger.dispatch(0, "markLevelLoad without markLevelFin: " + sceneName + " , auto markLevelFin");
        }

        mIsLevelFin = false;
        mIsLevelLoaded = false;

        // An empty name is replaced with a fixed placeholder so native code always gets a
        // non-empty scene name.
        if (sceneName.length() == 0) {
            sceneName = "A_DEF_NULL_";
        }

        mCurrentSceneName = sceneName;
        // Example: with 30000 pending, this scene gets 30000 and the next load gets 30001.
        sBackwardStartIdx = sForwardStartIdx;
        ++sForwardStartIdx;

        String activity = ActivityHelper.getCurrentActivityName();
        GPMLogger.d(" main activity :" + activity);
        GPMNativeHelper.setGameActivity(activity, GetGameMode());

        // Only the load call carries the fusion quality from `setQulaity` and the scene UUID; the
        // other scene calls pass 0 and an empty string.
        GPMNativeHelper.levelControl(sBackwardStartIdx, 1, mFusionQuality, sceneName, uid.toString());
        if (mAPMCCStrategy != null) {
            if (mAPMCCStrategy.isFeatureEnabled("LOW_MEM_STATE_REPORT")) {
                GPMNativeHelper.readLowMemInfoMmap();
            }
        }

        GPMLogger.i("MarkLevelLoad, Level : " + sceneName);

        if (mRoutine != null) {
            mRoutine.markLevel();
        }
        mSceneLoadTimestamp = System.currentTimeMillis();
        GPMLogger.dispatch(0, "markLevelLoad: " + sceneName);
    }

    /**
     * Accepted once per scene. It records the time since `markLevelLoad` in milliseconds, for
     * example 1,500 when the load started 1.5 s earlier.
     */
    @Override
    public void markLevelLoadCompleted() {
        if(!validCheck("markLevelLoadCompleted", "MARK_LEVEL_LOAD_COMPLETED")) {
            return;
        }

        if(mScenePause) {
            GPMLogger.w("markLevelLoadCompleted ERROR, scene is suspended");
            return;
        }

        if (mCurrentSceneName == null) {
            GPMLogger.e("MarkLevelloadCompleted:  no current scene marked");
            if(GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "MarkLevelloadCompleted:  no current scene marked");
            }
            return;
        }

        // Reset to false by `markLevelLoad` and `markLevelFin`, so a second completion for the
        // same scene is rejected.
        if (mIsLevelLoaded) {
            GPMLogger.e("MarkLevelloadCompleted:  the current level is loaded, " + mCurrentSceneName);
            if(GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "MarkLevelloadCompleted:  the current level is loaded, " + mCurrentSceneName);
            }
            return;
        }

        mIsLevelLoaded = true;
        GPMNativeHelper.levelControl(sBackwardStartIdx, 2, 0, mCurrentSceneName, "");

        // The difference is cast to int, which holds up to about 24.8 days of milliseconds.
        mSceneLoadTime = (int)(System.currentTimeMillis() - mSceneLoadTimestamp);
        GPMLogger.i("scene loaded time: " + mCurrentSceneName + " " + mSceneLoadTime);
        if(GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "MarkLevelloadCompleted:  " + mCurrentSceneName);
        }
    }

    /**
     * Idempotent. The first call sets the pause flag, tells the routine and posts native pause
     * code 1; later calls return until `markLevelContinue`.
     */
    @Override
    public void markLevelPause() {
        if(!validCheck("markLevelPause", "TAG_FUNC")) {
            return;
        }

        if(mCurrentSceneName == null) {
            GPMLogger.e("markLevelPause ERROR, no current scene marked");
            return;
        }

        if(mScenePause) {
            return;
        }

        mScenePause = true;
        if(mRoutine != null) {
            mRoutine.markLevelPause();
        }

        GPMNativeHelper.postPause(1);
    }

    @Override
    public void postCoordinates(float cx, float cy, float cz, float rx, float ry, float rz) {
        if(!validCheck("postCoordinates", "POST_TRACK_STATE")) {
            return;
        }

        GPMNativeHelper.postCoordinates(cx, cy, cz, rx, ry, rz);
    }

    /**
     * A blank or "NA" params string is turned into null before it is forwarded to native code.
     */
    @Override
    public void postDyeingEvent(int cmd, String params) {
        if(!validCheck("postDyeingEvent", "POST_EVENT")) {
            return;
        }

        if(params != null) {
            if((params.trim().length() == 0) || ("NA".equals(params))) {
                params = null;
            }
        }

        GPMNativeHelper.postEvent(cmd, params) ;
    }

    @Override
    public void postEvent(String eventId, Map<String, String> params) {
    }

    /**
     * The end and eval flags are accepted but not passed to the portal.
     */
    @Override
    public void postStepEvent(String eventId, int errorCode, int process,
                              int processCount, String step, String describe,
                              boolean end, boolean eval) {
        if(!validCheck("postStepEvent", "POST_STEP_EVENT")) {
            return;
        }

        if(mStepPortal == null) {
            mStepPortal = new StepEventPortal(mContext, mSessionState);
        }
        mStepPortal.postStepEvent(eventId, errorCode, process,
                processCount, step, describe);
    }

    /**
     * A null id is ignored. Otherwise the id is saved under the same key that `initCachedOpenId`
     * reads, so it survives restarts, and native code is updated.
     */
    @Override
    public void setOpenId(String openId) {
        if (openId != null) {
            mOpenId = openId;
            if(mContext != null) {
                SharedPreferences preferences = mContext.getSharedPreferences("apm_cfg", 0);
                if(preferences != null) {
                    SharedPreferences.Editor edit = preferences.edit();
                    if(edit != null) {
                        edit.putString("apm_user_name", mOpenId);
                        edit.commit();
                    }
                }
            }

            GPMNativeHelper.setOpenId(openId);

            if(GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(0, "setOpenId: " + openId);
            }
        }
    }

    /**
     * The quality is also kept for the next `markLevelLoad`, which sends it with the scene.
     */
    @Override
    public void setQulaity(int quality, int level) {
        mFusionQuality = quality;
        GPMNativeHelper.setQuality(quality, level);
    }

    @Override
    public void setServerInfo(String ip, String port) {

    }

    @Override
    public void setTargetFramerate(int targetFramerate) {
        GPMNativeHelper.setTargetFramerate(targetFramerate);
    }

    /**
     * An empty or null version is logged as an error but still forwarded to native code.
     */
    @Override
    public void setVersionIden(String ver) {
        if (ver == null || ver.isEmpty()) {
            GPMLogger.e("VersionName is NULL or is empty");
        }
        GPMNativeHelper.setRevisedVersion(ver);
    }

    /**
     * Pairs the given server time with the local wall-clock time in seconds, so native code can
     * derive the offset between them.
     */
    @Override
    public void syncServerTime(long time) {
        mSyncServerTime = time;
        mSyncLocalTime = System.currentTimeMillis() / 1000;
        GPMNativeHelper.syncServerTime(mSyncServerTime, mSyncLocalTime, 1);
    }
}
