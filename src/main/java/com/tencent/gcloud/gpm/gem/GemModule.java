package com.tencent.gcloud.gpm.gem;

import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.reporter.TDMReportExecStatusHelper;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.template.GPMModuleTemplate;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

/** GEM (game experience) module: follows the open id and the scene, and tells the game through its observers. */
public class GemModule extends GPMModuleTemplate {
    private boolean mInit;
    private String mOpenId;
    private String mScene;

    public GemModule(String moduleName, String appId, CCStrategyTemplate cc, TDMReportExecStatusHelper tdm,
                     SessionState sessionState, DeviceInfoHelper deviceInfoHelper) {
        super(moduleName, appId, cc, tdm, sessionState, deviceInfoHelper);
    }

    @Override
    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    /** 0, or 1 on a second call. */
    @Override
    public int initContext(String appid, String openID, boolean isDebugVer) {
        if (mInit) return 1;
        mInit = true;
        GPMLogger.i("GEM init " + appid);
        return 0;
    }

    @Override
    public void enableDebugMode() {
        GPMLogger.enableDebugMode();
    }

    @Override
    public String getErrorMsg(int errInfo) {
        return errInfo == 0 ? "" : errInfo == 1 ? "GEM, init more than once" : "unknown error: " + errInfo;
    }

    @Override
    public void markLevelLoad(String levelName) {
        if (!mInit || levelName == null) return;
        mScene = levelName;
        mMarkLevelActionObserver.onMessage(levelName);
    }

    @Override
    public void markLevelFin() {
        mScene = null;
    }

    @Override
    public void setQulaity(int quality, int fps) {
        if (mInit) mSetQualityActionObserver.onMessage(quality + "_" + fps);
    }
}
