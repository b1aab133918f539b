/*
 * Log node that turns android.util.Log style calls into GCloudLog output. It maps the priority,
 * appends a stack trace when one is given, and splits long messages so that no single write
 * exceeds MAX_LOG_LENGTH characters.
 */
package com.tencent.gcloud.httpdns.log;

import android.util.Log;

import com.tencent.gcloud.httpdns.base.log.ILogNode;

import util.StringUtils;

public final class GCloudLogNode implements ILogNode {
    private static final int MAX_LOG_LENGTH = 4000;
    private static final int MAX_TAG_LENGTH = 23;

    // Maps android.util.Log priorities to GCloudLog levels.
    private int getPriority(int logLevel) {
        // VERBOSE and DEBUG (2, 3) go to debug, INFO to info, WARN to warning and ERROR to error;
        // anything else, such as ASSERT (7), gives 5, which GCloudLog.println drops.
        switch (logLevel) {
            case 2:
            case 3:
                return 0;
            case 4:
                return 1;
            case 5:
                return 2;
            case 6:
                return 4;
            default:
                return 5;
        }
    }

    private String getTag(String tag) {
        if (tag == null) {
            tag = "";
        }
        tag.length();
        return tag;
    }

    private void log(int logLevel, String tag, String msg, Throwable tr) {
        tag = getTag(tag);
        logLevel = getPriority(logLevel);
        // A null message becomes "" so the length checks below are safe.
        if (msg == null) {
            msg = "";
        }
        if (tr != null) {
            msg = StringUtils.concatToBuilder(msg, "\n").append(Log.getStackTraceString(tr)).toString();
        }
        int i2;
        // Messages of up to 4000 characters, the trace included, are written in one call.
        if (MAX_LOG_LENGTH >= msg.length()) {
            GCloudLog.println(logLevel, tag, msg);
            return;
        }
        // Split long messages at line breaks, and lines longer than the limit into chunks.
        int start = 0;
        int newline = 0;
        int end = msg.length();
        while (start < end) {
            // Looks for the next '\n' (10). The newline itself is never written, and two newlines
            // in a row produce one empty write.
            newline = msg.indexOf(10, start);
            if (-1 == newline) {
                newline = end;
            }
            do {
                // Cuts at the line end or 4000 characters past start, whichever is sooner. A
                // 9000-character line with no break is written as 0-4000, 4000-8000 and 8000-9000.
                i2 = Math.min(newline, start + MAX_LOG_LENGTH);
                GCloudLog.println(logLevel, tag, msg.substring(start, i2));
                start = i2;
            } while (i2 < newline);
            // Skips past the newline. When no newline was found, newline equals end, so start goes
            // past end and the outer loop stops.
            start = newline + 1;
        }
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable throwable) {
        log(priority, tag, msg, throwable);
    }
}
