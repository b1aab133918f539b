/*
 * The state all FrozenLists share, made when the class loads.
 */
package app.collect;

public final class FrozenListState {
}
