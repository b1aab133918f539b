/*
 * Owner of the audio capabilities that a route change refreshes (converter, null until registered).
 */
package app.rtsp.dispatch;

import android.media.AudioDeviceInfo;

public final class Owner {
    public Converter converter;

    /** Rebuilds capabilities for the routed device and passes them to update. */
    public interface Converter {
        AudioDeviceInfo getDevice();

        void setDevice(AudioDeviceInfo device);

        Object getContext();

        Object getConfig();

        void update(BridgeCallback capabilities);
    }
}
