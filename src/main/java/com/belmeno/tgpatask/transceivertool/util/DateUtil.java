package com.belmeno.tgpatask.transceivertool.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats the current time for log lines and reports. */
public class DateUtil {

    public enum DatePattern {
        PATTERN2("yyyy-MM-dd HH:mm:ss.SSS");

        private final String format;

        DatePattern(String format) {
            this.format = format;
        }

        public String getFormat() {
            return format;
        }
    }

    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }
}
