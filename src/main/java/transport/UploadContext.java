/*
 * What an upload is for: the backend, its priority and optional extras bytes.
 */
package transport;

import java.util.Arrays;

import priorities.Priority;

public final class UploadContext {
    public final String backendName;
    public final Priority priority;
    public final byte[] extras;

    public UploadContext(String backendName, Priority priority, byte[] extras) {
        this.backendName = backendName;
        this.priority = priority;
        this.extras = extras;
    }

    @Override
    public String toString() {
        return "TransportContext(" + backendName + ", " + priority + ", " + Arrays.toString(extras) + ")";
    }
}
