/*
 * An error the player reports before or during decoding.
 */
package playback;

public class PlayerError extends Exception {
}
