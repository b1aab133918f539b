/*
 * Seek positions of an extracted stream.
 */
package app.galderel;

public interface SeekIndex {
}
