package stats;

/** The process-wide statistics queue. */
public final class StatReporter {
    public static final ReportQueue reporter = new ReportQueue();

    private StatReporter() {
    }
}
