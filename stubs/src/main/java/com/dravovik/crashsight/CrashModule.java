/*
 * Stand-in for the CrashSight SDK's module registry: initialized is set by whoever starts the SDK
 * in this process; nothing in the app does.
 */
package com.dravovik.crashsight;

public final class CrashModule {
    private static final CrashModule instance = new CrashModule();
    public volatile boolean initialized;

    public static CrashModule getInstance() {
        return instance;
    }

    public boolean hasInitialized() {
        return initialized;
    }
}
