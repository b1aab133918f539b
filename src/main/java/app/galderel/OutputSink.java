/*
 * Receives an extractor's tracks and seek index.
 */
package app.galderel;

public interface OutputSink {
    void setSeekIndex(SeekIndex seekIndex);

    void release();

    TrackOutput openTrack(int id, int type);
}
