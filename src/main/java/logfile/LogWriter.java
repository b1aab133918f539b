/*
 * Sink of formatted Centauri log lines (the log appender).
 */
package logfile;

public interface LogWriter {
    /** The line as stored, e.g. with a time stamp. */
    String format(String msg);

    void append(String line);
}
