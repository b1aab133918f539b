/*
 * Reports the total and free bytes of the external storage and data partitions through StatFs. It
 * is an eagerly created singleton with no state, and every method returns -1 when the directory is
 * missing or any call throws.
 */
package com.belmeno.mgpa.gradish;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageStats2 {
    private static final StorageStats2 INSTANCE = new StorageStats2();

    private StorageStats2() {
        super();
    }

    public static StorageStats2 getInstance() {
        return StorageStats2.INSTANCE;
    }

    /**
     * Free space is available blocks times block size. For example, 1,000 blocks of 4,096 bytes
     * gives 4,096,000 bytes. Callers must treat a negative result as unknown.
     */
    public long getExternalAvailableSize() {
        try {
            File directory = Environment.getExternalStorageDirectory();
            if(directory.exists()) {
                StatFs stats = new StatFs(directory.getPath());
                long blockSize = stats.getBlockSizeLong();
                return stats.getAvailableBlocksLong() * blockSize;
            }

            return -1L;
        }
        catch(Exception e) {
            return -1L;
        }
    }

    /**
     * Same calculation as the external method, but for the data directory's partition.
     */
    public long getDataAvailableSize() {
        try {
            File directory = Environment.getDataDirectory();
            if(directory.exists()) {
                StatFs stats = new StatFs(directory.getPath());
                long blockSize = stats.getBlockSizeLong();
                return stats.getAvailableBlocksLong() * blockSize;
            }

            return -1L;
        }
        catch(Exception e) {
            return -1L;
        }
    }

    /**
     * Capacity uses the full block count instead of available blocks. For example, 2,000 blocks of
     * 4,096 bytes gives 8,192,000 bytes.
     */
    public long getExternalTotalSize() {
        try {
            File directory = Environment.getExternalStorageDirectory();
            if(directory.exists()) {
                StatFs stats = new StatFs(directory.getPath());
                long blockSize = stats.getBlockSizeLong();
                return stats.getBlockCountLong() * blockSize;
            }

            return -1L;
        }
        catch(Exception e) {
            return -1L;
        }
    }

    /**
     * Total capacity of the data partition, computed the same way.
     */
    public long getDataTotalSize() {
        try {
            File directory = Environment.getDataDirectory();
            if(directory.exists()) {
                StatFs stats = new StatFs(directory.getPath());
                long blockSize = stats.getBlockSizeLong();
                return stats.getBlockCountLong() * blockSize;
            }

            return -1L;
        }
        catch(Exception e) {
            return -1L;
        }
    }
}
