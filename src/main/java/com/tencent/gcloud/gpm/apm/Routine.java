package com.tencent.gcloud.gpm.apm;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;

import java.util.Timer;
import java.util.TimerTask;

/** Samples the app's memory once a second while a scene runs in the foreground and hands it to native. */
public class Routine implements ActivityStatusChangedInterface {
    static final long PERIOD_MS = 1000;
    private final Context mContext;
    private final APMCCStrategy mStrategy;
    private final String mBrand;
    private Timer mTimer;
    private volatile boolean mInScene, mPaused, mForeground = true, mEglPss;

    public Routine(Context context, APMCCStrategy strategy, String brand) {
        mContext = context;
        mStrategy = strategy;
        mBrand = brand;
    }

    public synchronized void start() {
        if (mTimer != null) return;
        mTimer = new Timer("APM-Routine", true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mInScene && !mPaused && mForeground) sample();
            }
        }, PERIOD_MS, PERIOD_MS);
    }

    void sample() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo mi = am.getProcessMemoryInfo(new int[]{Process.myPid()})[0];
        int graphics = mEglPss ? parse(mi.getMemoryStat("summary.graphics")) : 0;
        GPMNativeHelper.postMemory(mi.getTotalPss(), graphics);
    }

    private static int parse(String kb) {
        try { return kb == null ? 0 : Integer.parseInt(kb); } catch (NumberFormatException e) { return 0; }
    }

    public void markLevel() { mInScene = true; mPaused = false; }
    public void markLevelFin() { mInScene = false; }
    public void markLevelPause() { mPaused = true; }
    public void markLevelContinue() { mPaused = false; }
    public void setEglPssEnable(boolean enable) { mEglPss = enable; }

    @Override
    public void onActivityStatusChanged(boolean foreground) { mForeground = foreground; }
}
