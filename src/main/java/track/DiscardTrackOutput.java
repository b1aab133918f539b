package track;

/** A track output that drops everything. */
public final class DiscardTrackOutput implements TrackOutput {
}
