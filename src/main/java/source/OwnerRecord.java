/*
 * Record a media source keeps of who owns it.
 */
package source;

public final class OwnerRecord {
}
