/*
 * Immutable list of the track timings an RTP-Info header lists (one map of url/seq/rtptime each).
 */
package collect;

import java.util.List;
import java.util.Map;

public final class MessageLines extends ImmutableList<Map<String, String>> {
    public static final MessageLines EMPTY = new MessageLines(new Object[0]);

    public MessageLines(List<Map<String, String>> entries) {
        super(entries.toArray());
    }

    private MessageLines(Object[] items) {
        super(items);
    }
}
