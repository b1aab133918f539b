package report;

/** The report a pipeline processes. */
public final class ReportContext {
    public final Object report;

    public ReportContext(Object report) {
        this.report = report;
    }
}
