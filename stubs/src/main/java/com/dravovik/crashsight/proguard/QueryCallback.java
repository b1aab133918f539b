/*
 * Stand-in for the CrashSight SDK's database callback: the outcome of one operation (row id, row
 * count, cursor row count or success flag).
 */
package com.dravovik.crashsight.proguard;

public interface QueryCallback {
    void onResult(Object result);
}
