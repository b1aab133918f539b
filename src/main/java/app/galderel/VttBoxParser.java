/*
 * MP4-boxed WebVTT subtitle decoder.
 */
package app.galderel;

import app.subtitle.SubtitleParser;

public final class VttBoxParser implements SubtitleParser {
    public final int kind;

    public VttBoxParser(int kind) {
        this.kind = kind;
    }
}
