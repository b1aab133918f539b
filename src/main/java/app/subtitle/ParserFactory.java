/*
 * Picks subtitle decoders for track formats.
 */
package app.subtitle;

import app.format.TrackFormat;

public interface ParserFactory {
    boolean supportsSubtitleMime(TrackFormat format);

    int getTextTrackType(TrackFormat format);

    SubtitleParser createSubtitleDecoder(TrackFormat format);
}
