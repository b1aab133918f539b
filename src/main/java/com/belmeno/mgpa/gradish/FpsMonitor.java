package com.belmeno.mgpa.gradish;

/** Counts FPS reports from the game and remembers when the last one came. */
public final class FpsMonitor {
    private static final FpsMonitor INSTANCE = new FpsMonitor();
    public volatile int reportCount;
    public volatile long lastReportTime;

    public static FpsMonitor getInstance() {
        return INSTANCE;
    }

    public void onFpsReported() {
        reportCount++;
        lastReportTime = System.currentTimeMillis();
    }
}
