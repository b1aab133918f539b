package com.tencent.gcloud.gpm.qcc;

import android.content.Context;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

/** Works out the device class from QCC rules and hands it to native (setDeviceClass). */
public class QccAgent extends QccHandlerBase {
    private final String mAppId;

    public QccAgent(Context context, String appId, DeviceInfoHelper deviceInfoHelper) {
        super(context, deviceInfoHelper);
        mAppId = appId;
    }

    /** Judges on a worker thread; returns 0 once started. */
    public int checkDCLSByQcc(final String qccName, final String rules, final String defaultValue) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkDCLSByQccSync(qccName, rules, defaultValue);
            }
        }, "APM-Qcc").start();
        return 0;
    }

    /** The device class, or -1 for rules or a default that cannot be read. */
    public synchronized int checkDCLSByQccSync(String qccName, String rules, String defaultValue) {
        try {
            initQccParam(null, null);
            int dcls = QccJudgerMultiVersion.judge(rules, mDeviceParam, Integer.parseInt(defaultValue.trim()));
            GPMLogger.i("qcc " + qccName + " of " + mAppId + ": class " + dcls);
            GPMNativeHelper.setDeviceClass(dcls);
            return dcls;
        } catch (RuntimeException e) {
            GPMLogger.e(e, "qcc " + qccName + " failed");
            return -1;
        }
    }

    /** Same, with the rules given as source text (the filter names the rule set in the log). */
    public int checkDCLSByString(String source, String filter, String content, String defaultValue) {
        return checkDCLSByQccSync(filter, source, defaultValue);
    }
}
