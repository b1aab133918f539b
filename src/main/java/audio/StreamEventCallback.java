/*
 * Offload stream events of the owner's track: each data request on that track is counted on the
 * holder.
 */
package audio;

import android.media.AudioTrack;

import app.helpers.MultiRoleHelper;

public final class StreamEventCallback extends AudioTrack.StreamEventCallback {
    private final MultiRoleHelper owner;

    public StreamEventCallback(MultiRoleHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onDataRequest(AudioTrack track, int sizeInFrames) {
        AudioTrackHolder holder = (AudioTrackHolder) owner.tertiary;
        if (track == holder.audioTrack) {
            holder.dataRequested++;
        }
    }
}
