/*
 * Monitor a player's release holds while it tears down; waiting on it waits for the release.
 */
package player;

public final class SyncLock {
}
