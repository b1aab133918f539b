/*
 * Base class for monitoring modules. It holds the configuration a module is built with (name, app
 * id, strategy, status reporter, session state, device info) and four observers keyed by action
 * name. Subclasses must implement the open id, init, debug, error message and level load and
 * finish calls. Every other entry point is a no-op or returns 0 here, so a subclass overrides only
 * what it supports. setContext must run before addLifeCycleCallbacks, because the constructor
 * leaves mContext unset.
 */
package com.tencent.gcloud.gpm.template;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;

import com.tencent.gcloud.gpm.messageobserver.GeneralObserver;
import com.tencent.gcloud.gpm.messageobserver.IMessageObserver;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.reporter.TDMReportExecStatusHelper;
import com.tencent.gcloud.gpm.utils.ApplicationProvider;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;

import java.util.Map;

public abstract class GPMModuleTemplate {
    /**
     * Null until setContext runs. It then holds the application context rather than the context
     * passed in, so the module keeps no reference to an Activity.
     */
    protected Context mContext;
    protected String mModuleName;
    protected String mAppId;
    protected CCStrategyTemplate mCCStrategyTemplate;
    protected TDMReportExecStatusHelper mTdmReporterExecStatusHelper;
    protected SessionState mSessionState;
    protected DeviceInfoHelper mDeviceInfoHelper;

    /**
     * Each observer is created once in the constructor, one per action name, and this class never
     * reassigns it.
     */
    protected IMessageObserver mMarkLevelActionObserver;
    protected IMessageObserver mSetQualityActionObserver;
    protected IMessageObserver mLogActionObserver;
    protected IMessageObserver mFpsActionObserver;

    /**
     * Stores the collaborators as given, without null checks, and builds the observers. The
     * context is not set here.
     */
    public GPMModuleTemplate(String moduleName, String appId, CCStrategyTemplate ccStrategyTemplate, TDMReportExecStatusHelper tdmReporterExecStatusHelper, SessionState sessionState, DeviceInfoHelper deviceInfoHelper) {
        this.mModuleName = moduleName;
        this.mAppId = appId;
        this.mCCStrategyTemplate = ccStrategyTemplate;
        this.mTdmReporterExecStatusHelper = tdmReporterExecStatusHelper;
        this.mSessionState = sessionState;
        this.mDeviceInfoHelper = deviceInfoHelper;

        this.mMarkLevelActionObserver = new GeneralObserver("GPMOnMarkLevelLoad", true);
        this.mSetQualityActionObserver = new GeneralObserver("GPMOnSetQuality", true);
        this.mLogActionObserver = new GeneralObserver("GPMOnLog", true);
        this.mFpsActionObserver = new GeneralObserver("GPMOnFpsNotify", true);
    }

    public String getModuleName() {
        return mModuleName;
    }

    public CCStrategyTemplate getCCStrategy() {
        return mCCStrategyTemplate;
    }

    /**
     * Passing null throws NullPointerException here, before anything is stored.
     */
    public void setContext(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public abstract void setOpenId(String openId);

    public abstract int initContext(String appid, String openID, boolean isDebugVer);

    public abstract void enableDebugMode();

    public abstract String getErrorMsg(int errInfo);

    public abstract void markLevelLoad(String levelName);

    public abstract void markLevelFin();

    /**
     * The default hooks from here on ignore their arguments. A module that does not override one
     * silently drops that call.
     */
    public void markLevelLoadCompleted() {
    }

    public void markLevelPause() {
    }

    public void markLevelContinue() {
    }

    public void setTargetFramerate(int targetFPS) {
    }

    public void saveGpuInfo(String vender) {
    }

    public void setDefinedDeviceClass(int definedDeviceClass) {
    }

    /**
     * Receives per-frame statistics. The base version keeps none of them.
     */
    public void saveFps(float fFps, int fsLow1P, int fpsAvg, int fps3St, int lessThan30, int lag, int lagTime, int tag, int level, int sparkMode, String levelName) {
    }

    public void setQulaity(int qulaity, int fps) {
    }

    public void enablePostEventFunc() {
    }

    public void postEvent(String tag, String eventMsg) {
    }

    public void postEvent(String tag, Map<String, String> paramMap) {
    }

    /**
     * In the base class a step event goes nowhere. All eight arguments are ignored, including both
     * flags, until a subclass overrides this.
     */
    public void postStepEvent(String eventCategory, int stepId, int stepStatus, int stepCode, String stepMsg, String extDefinedKey, boolean b, boolean isStartPacket) {
    }

    /**
     * The base version records no link, so linked step sessions work only in a subclass that
     * overrides it.
     */
    public void linkStepEventSession(String eventCategory) {
    }

    /**
     * registerActivityLifecycleCallbacks exists only from API 14, hence the annotation. This
     * method uses the mContext stored by setContext. If ApplicationProvider yields no Application,
     * the callbacks are not registered and no error is raised.
     */
    @TargetApi(14)
    public void addLifeCycleCallbacks(Application.ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        Application application = ApplicationProvider.get(mContext);
        if (application != null) {
            application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    public void setVersionIden(String version) {
    }

    public void addCustomParamsInGame(Map<String, String> customParams) {
    }

    public void addCustomParamsInGame(String customName) {
    }

    public void ScanWifiInfo() {
    }

    public void TraceRoute(String ip) {
    }

    /**
     * Unless overridden, the three check methods return 0 without looking at their arguments.
     */
    public int checkDCLSByQcc(String text, String text1, String code) {
        return 0;
    }

    public int checkDCLSByQccSync(String text, String text1, String code) {
        return 0;
    }

    public int checkDCLSByString(String text, String text1, String code, String code1) {
        return 0;
    }

    public void addCustomParamsInStepEvent(String eventCategory, Map<String, String> stepCustomParams) {
    }

    public void addCustomParamsInStepEvent(String eventCategory, String url) {
    }

    public void setEngineMetaInfo(int gameEngineType, String engineVersionNumber, int minimumAPIversion, String channel, String channelVersionNumber, String fleetScriptLogicVersionNumber, int fleetScriptLogicVersionCode, int gameDepend, int gameEngine, int gameID) {
    }

    public void setServerInfo(String url, String key) {

    }

    public void syncServerTime(long curServerTime) {
    }

    public void postDyeingEvent(int dyeingId, String context) {
    }

    public void beginExtTag(String tag) {
    }

    public void endExtTag(String tag) {
    }

    public void beginTag(String tag) {
    }

    public void endTag() {
    }

    public void AutoEndScene(boolean singleFrame) {
    }

    public void PostFrame() {
    }

    public void detectInTimeout() {
    }

    public void postCoordinates(float x, float y, float z, float pitch, float yaw, float roll) {
    }

    public void postNetLatency(int latency) {
    }

}
