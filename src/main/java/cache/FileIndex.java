/*
 * Snapshot of a directory's files (or a single file): each name with its size and modification time.
 */
package cache;

import java.io.File;
import java.util.HashMap;

import app.core.VariantHolder;
import files.FileStamp;

public final class FileIndex {
    public final VariantHolder owner;
    public final HashMap<String, FileStamp> stamps = new HashMap<>();

    public FileIndex(VariantHolder owner, File file) {
        this.owner = owner;
        File[] files = file.isDirectory() ? file.listFiles() : new File[] {file};
        if (files != null) {
            for (File f : files) {
                if (f.exists()) {
                    stamps.put(f.getName(), new FileStamp(f.length(), f.lastModified()));
                }
            }
        }
    }
}
