/*
 * A media track's format: its MIME type and codec initialization data.
 */
package app.format;

import java.util.List;

public final class TrackFormat {
    public final String mimeType;
    public final List initializationData;

    public TrackFormat(String mimeType, List initializationData) {
        this.mimeType = mimeType;
        this.initializationData = initializationData;
    }
}
