/*
 * SSA/ASS subtitle decoder, set up from the track's initialization data.
 */
package app.ssa;

import app.subtitle.SubtitleParser;

import java.util.List;

public final class SsaSubtitleParser implements SubtitleParser {
    public final List initializationData;

    public SsaSubtitleParser(List initializationData) {
        this.initializationData = initializationData;
    }
}
