package track;

/** Receives one track's samples. */
public interface TrackOutput {
}
