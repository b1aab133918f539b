package com.tencent.gcloud.gpm.apm;

/** Switches the game sets locally (GPMAgent.SetLocalStrategy), by StrategyType ordinal. */
public class ApmLocalStrategy {
    /** kMain: scenes end on their own (AutoEndScene); kPerfSight: APM collection on. */
    public enum StrategyType { kMain, kPerfSight }

    private static final ApmLocalStrategy sInstance = new ApmLocalStrategy();
    private final boolean[] mValues = {false, true};

    public static ApmLocalStrategy getInstance() {
        return sInstance;
    }

    public synchronized void SetLocalStrategy(int type, boolean value) {
        if (type >= 0 && type < mValues.length) mValues[type] = value;
    }

    public synchronized boolean IsPerfSightEnable() {
        return mValues[StrategyType.kPerfSight.ordinal()];
    }
}
