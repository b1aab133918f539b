/*
 * Process-wide singleton that locates the unwind record files in the directory named by
 * CommonInfo. It can either read the newest such file fully into memory or delete every matching
 * file. Both operations do nothing unless the unwindRecord feature flag is on. getInstance must
 * run once with a Context before getExistingInstance can return anything but null.
 */
package com.dravovik.crashsight.proguard;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dravovik.crashsight.SdkConstants;
import com.dravovik.crashsight.crashreport.common.info.CommonInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public final class UnwindRecordManager {

    @SuppressLint({"StaticFieldLeak"})
    private static UnwindRecordManager instance = null;
    private String dirPath = null;
    private long launchTime = 0;

    @SuppressLint({"SdCardPath"})
    private UnwindRecordManager(Context applicationContext) {
        CommonInfo commonInfo = CommonInfo.getInstance(applicationContext);
        this.dirPath = commonInfo.recordDir;
        this.launchTime = commonInfo.launchTime;
    }

    public static synchronized UnwindRecordManager getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new UnwindRecordManager(applicationContext);
        }
        return instance;
    }

    public final byte[] readRecordBytes() {
        if (!FeatureFlags.unwindRecord.getValue().booleanValue()) {
            return null;
        }
        // "Latest" means last in lexicographic order of absolute path, as findLatestRecordFile
        // sorts it.
        String filePath = findLatestRecordFile(this.dirPath);
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        // A missing file also reports length 0, so it returns null here before any stream is
        // opened.
        if (file.length() == 0) {
            return null;
        }
        // The buffer is sized from the file length cast to int.
        byte[] buffer = new byte[(int) file.length()];
        FileInputStream fis = null;
        try {
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                Logger2.exception(e);
                return null;
            }
            int offset = 0;
            int count;
            while (offset < buffer.length && (count = fis.read(buffer, offset, buffer.length - offset)) != -1) {
                offset += count;
            }
            return offset == buffer.length ? buffer : Arrays.copyOf(buffer, offset);
        } catch (IOException e) {
            Logger2.exception(e);
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger2.exception(e);
                }
            }
        }
    }

    public final synchronized void deleteOldRecords() {
        if (!FeatureFlags.unwindRecord.getValue().booleanValue()) {
            return;
        }
        if (this.dirPath == null) {
            return;
        }
        try {
            File dir = new File(this.dirPath);
            if (dir.canRead() && dir.isDirectory()) {
                File[] recordFiles = dir.listFiles();
                if (recordFiles != null) {
                    for (File recordFile : recordFiles) {
                        String fileName = recordFile.getName();
                        // Only files that are both readable and writable and whose name matches
                        // the prefixed pattern are removed. A failed delete is silently skipped.
                        if (recordFile.canRead() && recordFile.canWrite() && fileName.matches(SdkConstants.getFilePrefix() + "mmkvlite_log_unwind_\\d+.mmkv")) {
                            if (recordFile.delete()) {
                                Logger2.debug("Delete mmkvlite record file %s", recordFile.getAbsoluteFile());
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger2.warn(e);
        }
    }

    /**
     * Never creates the instance; returns null until getInstance has been called.
     */
    public static synchronized UnwindRecordManager getExistingInstance() {
        return instance;
    }

    private static String findLatestRecordFile(String dirPath) {
        if (dirPath == null) {
            return null;
        }
        try {
            ArrayList fileList = new ArrayList();
            File dir = new File(dirPath);
            if (dir.canRead() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().matches(SdkConstants.getFilePrefix() + "mmkvlite_log_unwind_\\d+.mmkv")) {
                            fileList.add(file.getAbsolutePath());
                        }
                    }
                }
            }
            if (fileList.size() > 0) {
                // Sorting compares strings, not the numeric suffix. For example, a path ending in
                // _9.mmkv sorts after one ending in _10.mmkv, because the character 9 is greater
                // than 1.
                Collections.sort(fileList);
                return (String) fileList.get(fileList.size() - 1);
            }
            return null;
        } catch (Throwable e) {
            Logger2.warn(e);
            return null;
        }
    }
}
