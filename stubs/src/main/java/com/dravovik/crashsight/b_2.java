/*
 * Stand-in for the CrashSight SDK's global switch: a is whether crash reporting is enabled.
 */
package com.dravovik.crashsight;

public final class b_2 {
    public static boolean a = true;
}
