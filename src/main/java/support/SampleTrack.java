package support;

/** A chunk's output for one track. */
public interface SampleTrack extends track.TrackOutput {
}
