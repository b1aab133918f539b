/*
 * Stand-in for the CrashSight SDK's feature switches.
 */
package com.dravovik.crashsight.proguard;

public final class FeatureFlags {
    public static final Flag unwindRecord = new Flag(true);

    public static final class Flag {
        public volatile Boolean value;

        public Flag(Boolean value) {
            this.value = value;
        }

        public Boolean getValue() {
            return value;
        }
    }
}
