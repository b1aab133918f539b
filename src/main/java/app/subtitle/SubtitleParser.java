/*
 * A subtitle decoder picked by MIME type.
 */
package app.subtitle;

public interface SubtitleParser {
}
