package stats;

/** One queued statistic: its name, value and optional extra params. */
public final class ReportRecord {
    public final String name;
    public final String value;
    public final String params;

    public ReportRecord(String name, String value, String params) {
        this.name = name;
        this.value = value;
        this.params = params;
    }
}
