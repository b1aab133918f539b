/*
 * Whole-file text reads and writes used for the SDK's cache files.
 */
package com.belmeno.mgpa.toolkit.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtil {
    /** The file's text, or null when it cannot be read. */
    public static String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean saveFile(String path, String content) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtil.error("save file failed: " + path, e);
            return false;
        }
    }

    public static boolean isFileExsits(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isFileExsits(File file) {
        return file != null && file.isFile();
    }

    public static boolean checkFileExsits(String path) {
        return isFileExsits(path);
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /** 0 when the file does not exist. */
    public static long getFileLastModifiedTime(String path) {
        return new File(path).lastModified();
    }
}
