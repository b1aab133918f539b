/*
 * Holds the selected audio track id as an immutable value. Both equality and the hash code go
 * through r_2.a, which keeps them consistent.
 */
package app.video;

import kotlin.collections.r_2;
import util.Equality;

public final class AudioTrackChangedEvent extends PxEmbedView {
    public final String selectedTrackId;

    public AudioTrackChangedEvent(String selectedTrackId) {
        this.selectedTrackId = selectedTrackId;
    }

    @Override
    public boolean equals(Object obj) {
        // This check comes before the identity check, so null or any other type is unequal without
        // further work.
        if (!(obj instanceof AudioTrackChangedEvent)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        AudioTrackChangedEvent other = (AudioTrackChangedEvent) obj;
        return Equality.areEqual(r_2.a(this.selectedTrackId), r_2.a(other.selectedTrackId));
    }

    @Override
    public int hashCode() {
        return r_2.a(this.selectedTrackId).hashCode();
    }

    @Override
    public String toString() {
        return "AudioTrackChangedEvent(selectedTrackId=" + this.selectedTrackId + ")";
    }
}
