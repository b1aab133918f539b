/*
 * Saved-state providers of an owner, keyed by name.
 */
package app.savedstate;

public final class SavedStateRegistry {
}
