/* Stand-in for CrashSight's attachment-upload timing: b result code, c message, o/p times. */
package com.dravovik.crashsight.crashreport.common.info;

public final class CrashAttachUpTime {
    public int b;
    public String c;
    public long o;
    public long p;
}
