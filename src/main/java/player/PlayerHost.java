/*
 * Host a throttled player notifies.
 */
package player;

public interface PlayerHost {
}
