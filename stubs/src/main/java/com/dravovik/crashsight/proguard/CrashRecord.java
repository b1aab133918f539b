/*
 * Stand-in for the CrashSight SDK's crash record: a count of one record type per source and key,
 * stamped with the SDK and app versions.
 */
package com.dravovik.crashsight.proguard;

public final class CrashRecord {
    public int type;
    public int sourceId;
    public String key;
    public String sdkVersion;
    public String appVersion;
    public long time;
    public int count;
}
