package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** File helpers for the SDK's own folders under the app's external files directory. */
public class FileUtil {

    /** The app's external files dir, or its internal files dir when there is no external storage. */
    public static String getExFileDir(Context context) {
        if (context == null) {
            return "";
        }
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static boolean checkFileExsits(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean checkDirExsits(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static boolean createDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createFile(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                return true;
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory()) {
                parent.mkdirs();
            }
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** True when the file is gone afterwards, including when it never existed. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    public static boolean saveFile(String path, String content) {
        createFile(path);
        try (OutputStream out = new FileOutputStream(path, false)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String getStringFromFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
            copy(in, buf);
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Zips every file below dir (paths relative to dir) into zipPath. */
    public static boolean compress(String dir, String zipPath) {
        File root = new File(dir);
        if (!root.isDirectory()) {
            return false;
        }
        ArrayList<File> files = new ArrayList<>();
        listFiles(root, files);
        String base = root.getAbsolutePath() + File.separator;
        ArrayList<String> names = new ArrayList<>();
        for (File f : files) {
            names.add(f.getAbsolutePath().substring(base.length()));
        }
        return zip(files, names, zipPath);
    }

    /** Zips the named files (flat, by file name) into zipPath; true on success. */
    public static boolean compressMultiFiles(ArrayList<String> paths, String zipPath) {
        ArrayList<File> files = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (String p : paths) {
            File f = new File(p);
            if (f.isFile()) {
                files.add(f);
                names.add(f.getName());
            }
        }
        return !files.isEmpty() && zip(files, names, zipPath);
    }

    /** Deletes the files of dir down to depth levels (1: only its own files). */
    public static void clearFiles(String dir, int depth) {
        File[] files = new File(dir).listFiles();
        if (files == null || depth < 1) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                clearFiles(f.getAbsolutePath(), depth - 1);
            } else {
                f.delete();
            }
        }
    }

    private static void listFiles(File dir, ArrayList<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                listFiles(f, out);
            } else {
                out.add(f);
            }
        }
    }

    private static boolean zip(ArrayList<File> files, ArrayList<String> names, String zipPath) {
        File zipFile = new File(zipPath);
        if (zipFile.getParentFile() != null) {
            zipFile.getParentFile().mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (int i = 0; i < files.size(); i++) {
                out.putNextEntry(new ZipEntry(names.get(i)));
                try (InputStream in = new FileInputStream(files.get(i))) {
                    copy(in, out);
                }
                out.closeEntry();
            }
            return true;
        } catch (IOException e) {
            LogUtil.e(com.belmeno.tgpatask.transceivertool.constant.ConfigConsts.LOG_TAG, "zip failed:" + e);
            zipFile.delete();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }
}
