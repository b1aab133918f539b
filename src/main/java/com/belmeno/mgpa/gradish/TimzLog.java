/*
 * Static logging helper that formats with String.format, adds the "TIMZ: " prefix, and writes to
 * the configured Logger at debug level, or to standard output when none is set.
 */
package com.belmeno.mgpa.gradish;

public abstract class TimzLog {

    private static Logger logger;

    public static void setLogger(Logger logger) {
        TimzLog.logger = logger;
    }

    public static void log(String format, Object... args) {
        final String formatted = String.format(format, args);
        if(logger != null) {
            logger.debug(LOG_PREFIX + formatted);
        } else {
            System.out.println(LOG_PREFIX + formatted);
        }
    }

    private static final String LOG_PREFIX = "TIMZ: ";
}
