package files;

/** A file's size and last modification time. */
public final class FileStamp {
    public final long length;
    public final long lastModified;

    public FileStamp(long length, long lastModified) {
        this.length = length;
        this.lastModified = lastModified;
    }
}
