/*
 * A byte range of a media URI (one segment's location).
 */
package ranges;

public final class SegmentRange {
}
