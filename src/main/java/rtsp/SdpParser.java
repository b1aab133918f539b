/*
 * Session description: session attributes (a=) and one Media per m= line with its own attributes.
 */
package rtsp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import common.ParserException;

public final class SdpParser {
    public final Map<String, String> attributes = new LinkedHashMap<>();
    public final List<Media> media = new ArrayList<>();
    public String name;

    public static SdpParser parse(String text) throws ParserException {
        SdpParser sdp = new SdpParser();
        Media current = null;
        for (String line : text.split("\\r?\\n")) {
            if (line.isEmpty()) {
                continue;
            }
            if (line.length() < 2 || line.charAt(1) != '=') {
                throw ParserException.create(null, "Malformed SDP line: " + line);
            }
            String value = line.substring(2);
            switch (line.charAt(0)) {
                case 's':
                    sdp.name = value;
                    break;
                case 'm':
                    current = new Media(value);
                    sdp.media.add(current);
                    break;
                case 'a':
                    int colon = value.indexOf(':');
                    String key = colon < 0 ? value : value.substring(0, colon);
                    String attr = colon < 0 ? "" : value.substring(colon + 1);
                    (current == null ? sdp.attributes : current.attributes).put(key, attr);
                    break;
                default:
                    break;
            }
        }
        if (sdp.name == null) {
            throw ParserException.create(null, "SDP without session name");
        }
        return sdp;
    }

    public static final class Media {
        public final String description;
        public final Map<String, String> attributes = new LinkedHashMap<>();

        Media(String description) {
            this.description = description;
        }
    }
}
