/*
 * A sink that DnsLog writes each log line to (android.util.Log levels).
 */
package com.tencent.gcloud.httpdns.base.log;

public interface ILogNode {
    void println(int priority, String tag, String text, Throwable tr);
}
