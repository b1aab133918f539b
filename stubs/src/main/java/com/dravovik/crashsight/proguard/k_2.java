/* Stand-in for CrashSight's upload-result listener. */
package com.dravovik.crashsight.proguard;

public interface k_2 {
    void a(boolean success);
}
