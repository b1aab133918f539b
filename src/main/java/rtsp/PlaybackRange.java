/*
 * An npt Range header, e.g. "npt=10.5-20"; start and end are in ms, end -1 when open.
 */
package rtsp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.ParserException;

public final class PlaybackRange {
    public static final PlaybackRange NONE = new PlaybackRange(0, -1);
    private static final Pattern NPT = Pattern.compile("npt[:=]([.\\d]+|now)\\s?-\\s?([.\\d]+)?");

    public final long start;
    public final long end;

    public PlaybackRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public static PlaybackRange parse(String header) throws ParserException {
        Matcher m = NPT.matcher(header);
        if (!m.matches()) {
            throw ParserException.create(null, header);
        }
        try {
            long start = "now".equals(m.group(1)) ? 0 : (long) (Float.parseFloat(m.group(1)) * 1000);
            long end = m.group(2) == null ? -1 : (long) (Float.parseFloat(m.group(2)) * 1000);
            if (end != -1 && end < start) {
                throw ParserException.create(null, header);
            }
            return new PlaybackRange(start, end);
        } catch (NumberFormatException e) {
            throw ParserException.create(e, header);
        }
    }
}
