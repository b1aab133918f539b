/* Stand-in for CrashSight's attachment info: q the cached zip path, y its upload timing. */
package com.dravovik.crashsight.crashreport.common.info;

public final class b_2 {
    public String q;
    public final CrashAttachUpTime y = new CrashAttachUpTime();
}
