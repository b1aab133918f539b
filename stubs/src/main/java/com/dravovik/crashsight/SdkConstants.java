/*
 * Stand-in for the CrashSight SDK's constants: the prefix of the files it writes.
 */
package com.dravovik.crashsight;

public final class SdkConstants {
    public static String getFilePrefix() {
        return "crashsight_";
    }
}
