/*
 * TTML subtitle decoder.
 */
package app.ttml;

import app.subtitle.SubtitleParser;

public final class TtmlSubtitleParser implements SubtitleParser {
}
