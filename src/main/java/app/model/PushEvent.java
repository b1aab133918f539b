/*
 * One push statistics event (e.g. "push_transmit") for the push service's reporter.
 */
package app.model;

public final class PushEvent {
    public final String packageName;
    public final String eventId;
    public String globalId;
    public String taskId;
    public String property;
    public String statisticsExtra;
    public int messageType;
    public String dataExtra;

    public PushEvent(String packageName, String eventId) {
        this.packageName = packageName;
        this.eventId = eventId;
    }

    public PushEvent(String packageName, String globalId, String taskId, String eventId, String property,
            String statisticsExtra, int messageType, String dataExtra) {
        this(packageName, eventId);
        this.globalId = globalId;
        this.taskId = taskId;
        this.property = property;
        this.statisticsExtra = statisticsExtra;
        this.messageType = messageType;
        this.dataExtra = dataExtra;
    }
}
