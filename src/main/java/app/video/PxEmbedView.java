/*
 * Base of the player's value events (AudioTrackChangedEvent); they define their own equality.
 */
package app.video;

public abstract class PxEmbedView {
}
