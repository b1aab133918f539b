package stats;

import java.util.ArrayList;

/** Statistics waiting to be sent, and the running record sequence number. */
public final class ReportQueue {
    public final ArrayList<ReportRecord> records = new ArrayList<>();
    public int counter;

    public synchronized void report(String name, String value) {
        records.add(new ReportRecord(name, value, null));
    }
}
