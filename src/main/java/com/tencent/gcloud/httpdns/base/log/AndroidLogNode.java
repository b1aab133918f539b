/*
 * Writes log text to Android logcat for the five standard levels and appends the stack trace of
 * any throwable. Text longer than 4000 characters is printed in pieces, split at each newline and
 * again every 4000 characters within a line.
 */
package com.tencent.gcloud.httpdns.base.log;

import android.util.Log;

/**
 * 将日志输出到 Android 的 logcat 中
 *
 */
public final class AndroidLogNode implements ILogNode {
    private static final int MAX_TAG_LENGTH = 23;

    /**
     * Longest piece passed to a single Log.println call; anything longer goes through the
     * splitting loop in log.
     */
    private static final int MAX_LOG_LENGTH = 4000;

    public AndroidLogNode() {
    }

    private String getTag(String tag) {
        return tag == null ? "" : tag;
    }

    private void log(int level, String tag, String text, Throwable tr) {
        tag = getTag(tag);
        if (null == text) {
            text = "";
        }
        if (tr != null) {
            text = new StringBuilder(text).append("\n").append(Log.getStackTraceString(tr)).toString();
        }
        if (MAX_LOG_LENGTH >= text.length()) {
            Log.println(level, tag, text);
            return;
        }

        // For text length limit
        int textLen = text.length();
        int startIdx = 0;
        // Each outer pass prints one line in chunks of at most MAX_LOG_LENGTH. For example, a
        // 9000-character text with no newline prints 0-4000, 4000-8000 and 8000-9000, after which
        // startIdx passes the end.
        while (startIdx < textLen) {
            int newLineIdx = text.indexOf('\n', startIdx);
            if (-1 == newLineIdx) {
                newLineIdx = textLen;
            }
            do {
                int endIdx = Math.min(newLineIdx, startIdx + MAX_LOG_LENGTH);
                Log.println(level, tag, text.substring(startIdx, endIdx));
                if (endIdx >= newLineIdx) {
                    break;
                }
                startIdx = endIdx;
            } while(true);

            // Steps past the newline so it is never printed and the next line starts after it.
            startIdx = newLineIdx + 1;
        }
    }

    @Override
    public void println(int level, String tag, String text, Throwable tr) {
        // Other levels, such as ASSERT, fall through the switch and are dropped silently.
        switch (level) {
            case Log.VERBOSE:
            case Log.DEBUG:
            case Log.INFO:
            case Log.WARN:
            case Log.ERROR:
                log(level, tag, text, tr);
                break;
        }
    }
}
