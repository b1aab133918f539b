/*
 * tx3g subtitle decoder, set up from the track's initialization data.
 */
package app.tx3g;

import app.subtitle.SubtitleParser;

import java.util.List;

public final class Tx3gSubtitleParser implements SubtitleParser {
    public final List initializationData;

    public Tx3gSubtitleParser(List initializationData) {
        this.initializationData = initializationData;
    }
}
