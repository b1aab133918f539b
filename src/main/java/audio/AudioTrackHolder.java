/*
 * The audio track that stream events are registered on; dataRequested counts offload data
 * requests.
 */
package audio;

import android.media.AudioTrack;

public class AudioTrackHolder {
    public AudioTrack audioTrack;
    public int dataRequested;

    public AudioTrackHolder(AudioTrack audioTrack) {
        this.audioTrack = audioTrack;
    }
}
