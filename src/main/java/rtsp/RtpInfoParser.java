/*
 * RTP-Info: "url=...;seq=..;rtptime=..,url=..." gives one map per track with its url resolved
 * against the session URI.
 */
package rtsp;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import collect.MessageLines;
import common.ParserException;

public final class RtpInfoParser {
    private RtpInfoParser() {
    }

    public static MessageLines parse(Uri sessionUri, String header) throws ParserException {
        List<Map<String, String>> entries = new ArrayList<>();
        for (String entry : header.split(",")) {
            Map<String, String> fields = new HashMap<>();
            for (String attribute : entry.trim().split(";")) {
                int eq = attribute.indexOf('=');
                if (eq <= 0) {
                    throw ParserException.create(null, attribute);
                }
                fields.put(attribute.substring(0, eq), attribute.substring(eq + 1));
            }
            String url = fields.get("url");
            if (url == null || (fields.get("seq") == null && fields.get("rtptime") == null)) {
                throw ParserException.create(null, entry);
            }
            Uri trackUri = Uri.parse(url);
            if (trackUri.getScheme() == null) {
                trackUri = sessionUri.buildUpon().appendEncodedPath(url).build();
            }
            fields.put("url", trackUri.toString());
            entries.add(fields);
        }
        return new MessageLines(entries);
    }
}
