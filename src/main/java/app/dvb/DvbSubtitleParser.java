/*
 * DVB subtitle decoder, set up from the track's initialization data.
 */
package app.dvb;

import app.subtitle.SubtitleParser;

import java.util.List;

public final class DvbSubtitleParser implements SubtitleParser {
    public final List initializationData;

    public DvbSubtitleParser(List initializationData) {
        this.initializationData = initializationData;
    }
}
