/*
 * A map from keys to groups of values; its key views (WebBridge, SortedKeySet) read the backing map.
 */
package app.collect;

public abstract class GroupedMap {
}
