/*
 * Turns a request into the lines of an RTSP message: request line, "name: value" headers, blank
 * line, body.
 */
package rtsp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MessageUtil {
    private MessageUtil() {
    }

    public static List<String> serializeRequest(StreamRequest request) {
        List<String> lines = new ArrayList<>();
        lines.add(String.format(Locale.US, "%s %s RTSP/1.0", RtspParser.statusText(request.method), request.uri));
        for (String name : request.headers.values.map.keySet()) {
            for (String value : request.headers.values.getValueOrEmpty(name)) {
                lines.add(String.format(Locale.US, "%s: %s", name, value));
            }
        }
        lines.add("");
        lines.add(request.body);
        return lines;
    }
}
