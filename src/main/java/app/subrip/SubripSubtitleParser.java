/*
 * SubRip subtitle decoder.
 */
package app.subrip;

import app.subtitle.SubtitleParser;

public final class SubripSubtitleParser implements SubtitleParser {
}
