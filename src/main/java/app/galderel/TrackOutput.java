/*
 * One track's sample output of an extractor.
 */
package app.galderel;

public interface TrackOutput {
}
