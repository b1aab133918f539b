/*
 * A transmitted push message (types 4103, 4098, 4108) as parsed from the push intent; the revoke
 * path (messageType 1) also reads its source, extra, code and groupKey.
 */
package app.model;

public final class TransmitMessage extends BaseMessage {
    public String messageId;
    public String taskId;
    public String globalId;
    public String appPackage;
    public String title;
    public String content;
    public String description;
    public int notifyId;
    public int messageType;
    public String eventId;
    public String statisticsExtra;
    public String dataExtra;
    public int msgCommand;
    public String balanceTime;
    public String startDate;
    public String endDate;
    public String timeRanges;
    public String rule;
    public String forcedDelivery;
    public String distinctByContent;
    public String appId;
    public String source;
    public String extra;
    public int code;
    public String groupKey;

    @Override
    public int getType() {
        return messageType;
    }
}
