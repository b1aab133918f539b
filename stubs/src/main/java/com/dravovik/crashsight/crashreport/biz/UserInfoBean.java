/* Stand-in for CrashSight's user-info record; f is when it was last uploaded. */
package com.dravovik.crashsight.crashreport.biz;

public final class UserInfoBean {
    public long f;
}
