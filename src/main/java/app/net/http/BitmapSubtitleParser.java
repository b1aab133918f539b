/*
 * Bitmap subtitle decoder: PGS (built with its kind) or VobSub (built from the track's
 * initialization data).
 */
package app.net.http;

import app.subtitle.SubtitleParser;

import java.util.List;

public final class BitmapSubtitleParser implements SubtitleParser {
    public final int kind;
    public final List initializationData;

    public BitmapSubtitleParser(int kind) {
        this.kind = kind;
        this.initializationData = null;
    }

    public BitmapSubtitleParser(List initializationData) {
        this.kind = 0;
        this.initializationData = initializationData;
    }
}
