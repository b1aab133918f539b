// Stand-in for the GCloud core's plugin loader (com.tencent.gcloud.plugin.PluginUtils).
package com.tencent.gcloud.plugin;

/** Loads a GCloud plugin's native library; an absent library throws UnsatisfiedLinkError. */
public final class PluginUtils {
    private PluginUtils() {}

    public static void loadLibrary(String name) {
        System.loadLibrary(name);
    }
}
