/*
 * Identifies a player listener registration.
 */
package player;

public final class PlayerTag {
}
