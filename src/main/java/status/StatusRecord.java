/*
 * A service status: code, message and resolution (EmbedTask type 3 builds code 4).
 */
package status;

public final class StatusRecord {
    public final int code;
    public final Object message;
    public final Object resolution;

    public StatusRecord(int code, Object message, Object resolution) {
        this.code = code;
        this.message = message;
        this.resolution = resolution;
    }
}
