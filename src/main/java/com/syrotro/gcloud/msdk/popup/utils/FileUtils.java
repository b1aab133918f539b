/*
 * Static file and asset helpers for the popup code. Reads go through readFromStream, which buffers
 * any stream into a byte array. The read, write and asset-copy methods report failure by logging
 * and returning null, false or "" instead of throwing. write and copyAssetsToFile both fill a
 * timestamp-named temporary file in the target's directory and then rename it onto the target.
 * Deletion recurses: forceDelete sends directories to deleteDirectory, which empties them through
 * cleanDirectory, which calls forceDelete on each entry. IOExceptions along that path escape
 * undeclared through sneakyThrow.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * io utils
 */
public class FileUtils {

    /**
     * delete the contents of a dir
     *
     * @param directory file dir
     * @throws IOException fail
     */
    public static void cleanDirectory(File directory) {
        // Tries every entry even after one fails and keeps only the last IOException, which is
        // thrown once the loop ends. Any other exception, such as an IllegalArgumentException from
        // verifiedListFiles, stops at once.
        try {
            File[] files = verifiedListFiles(directory);
            IOException exception = null;
            for (File file : files) {
                try {
                    forceDelete(file);
                } catch (Exception e) {
                    // forceDelete rethrows its IOException undeclared
                    if (!(e instanceof IOException)) {
                        throw e;
                    }
                    exception = (IOException) e;
                }
            }
            if (null != exception) {
                throw exception;
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * copy assets file into target dir
     *
     * @param context        context
     * @param dirPath        target dir
     * @param fileNameAssets the name of assets file
     * @return target file path
     */
    public static String copyAssetsToData(Context context, String dirPath, String fileNameAssets) {
        // Wraps the path in a File and delegates, so the result is the copied file's absolute path
        // or "" on failure.
        return copyAssetsToData(context, new File(dirPath), fileNameAssets);
    }

    /**
     * copy assets file to target path
     *
     * @param context        context
     * @param outFile        target file
     * @param fileNameAssets the name of assets file
     * @return Is it successful
     */
    public static boolean copyAssetsToFile(Context context, String outFile, String fileNameAssets) {
        return copyAssetsToFile(context, new File(outFile), fileNameAssets);
    }

    /**
     * delete directory
     *
     * @param directory file dir
     * @throws IOException fail
     */
    public static void deleteDirectory(File directory) throws IOException {
        // A directory that does not exist is a no-op. Its contents must be removed first because
        // File.delete fails on a non-empty directory.
        if (directory.exists()) {
            cleanDirectory(directory);
            if (!directory.delete()) {
                String message =
                        "Unable to delete directory " + directory + ".";
                throw new IOException(message);
            }
        }
    }

    /**
     * delete file
     *
     * @param fileName delete fileName
     */
    public static void forceDelete(String fileName) {
        forceDelete(new File(fileName));
    }

    /**
     * is assets file
     *
     * @param context        context
     * @param fileNameAssets the name of assets file
     * @return is it exists
     */
    public static boolean isAssetExists(Context context, String fileNameAssets) {
        // Existence is tested by opening the asset. Any failure, including a bad or null name,
        // yields false rather than an exception.
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(fileNameAssets);
            inputStream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * read to byte array
     *
     * @param file file to read
     * @return result byte array
     */
    public static byte[] read(File file) {
        if (null == file) {
            MSDKPopupLog.e("FileUtils.read error: file is null");
            // Null is returned for a null file, a missing file or a read error. An existing empty
            // file yields a zero-length array instead.
            return null;
        }
        if (!file.exists()) {
            MSDKPopupLog.e("FileUtils.read error: file is not exists");
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            return readFromStream(fileInputStream);
        } catch (IOException e) {
            MSDKPopupLog.e("FileUtils.read error: " + e.toString());
        } finally {
            try {
                CloseableUtils.closeIO(fileInputStream);
            } catch (IOException e) {
                MSDKPopupLog.e("FileUtils.read error: close io failed: " + e.toString());
            }
        }
        return null;
    }

    /**
     * Read assets data
     *
     * @param context context
     * @param file    file name in assets
     * @return bytes
     */
    public static byte[] readAssets(Context context, String file) {
        // Any failure, including a missing asset, is logged and yields null.
        InputStream is = null;
        try {
            AssetManager assetManager = context.getAssets();
            is = assetManager.open(file);
            return readFromStream(is);
        } catch (IOException e) {
            MSDKPopupLog.e("FileUtils.readFromAssets error: " + e.toString());
        } finally {
            try {
                CloseableUtils.closeIO(is);
            } catch (IOException e) {
                MSDKPopupLog.e("FileUtils.readFromAssets error: close io failed: " + e.toString());
            }
        }
        return null;
    }

    /**
     * Copies the stream into memory in 4096-byte chunks. For example, a 10000-byte stream is read
     * as 4096, 4096 and 1808 bytes. The loop ends when read returns -1 at end of stream. The
     * caller keeps ownership of the stream and closes it.
     */
    private static byte[] readFromStream(InputStream is) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] bytes = new byte[1024 * 4];
            int read;
            while ((read = is.read(bytes)) > 0) {
                bos.write(bytes, 0, read);
            }
            bos.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            MSDKPopupLog.e("FileUtils.readFromStream error: " + e.toString());
        } finally {
            try {
                CloseableUtils.closeIO(bos);
            } catch (IOException e) {
                MSDKPopupLog.e("FileUtils.readFromStream error: close io failed: " + e.toString());
            }
        }
        return null;
    }

    /**
     * A missing path or a non-directory raises the unchecked IllegalArgumentException. Only a
     * failed listing raises the checked IOException.
     */
    private static File[] verifiedListFiles(File directory) throws IOException {
        if (!directory.exists()) {
            String message = directory + " does not exist";
            throw new IllegalArgumentException(message);
        }

        if (!directory.isDirectory()) {
            String message = directory + " is not a directory";
            throw new IllegalArgumentException(message);
        }

        File[] files = directory.listFiles();
        if (null == files) {  // null if the contents can not be listed
            throw new IOException("Failed to list contents of " + directory);
        }
        return files;
    }

    /**
     * write byte[] into file
     *
     * @param filePath target file path
     * @param data     data to write
     * @return whether the file was written
     */
    public static boolean write(String filePath, byte[] data) {
        // Both an empty path and empty data are refused, so this never creates a zero-length file.
        if (TextUtils.isEmpty(filePath)) {
            MSDKPopupLog.e("FileUtils.write error: filePath is empty");
            return false;
        }
        if (null == data || data.length <= 0) {
            MSDKPopupLog.e("FileUtils.write error: data is null or empty");
            return false;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            boolean create = parent.mkdirs();
            if (!create) {
                MSDKPopupLog.e("FileUtils.write failed: can not create dir!");
                return false;
            }
        }
        FileOutputStream fos = null;
        File tmpFile = null;
        try {
            // The temporary name is the current millisecond count followed by the target name, in
            // the same directory. For example, time 123 and target "a.json" give "123a.json".
            tmpFile = new File(parent, System.currentTimeMillis() + file.getName());
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            boolean create = tmpFile.createNewFile();
            if (!create) {
                MSDKPopupLog.e("FileUtils.write failed: can not create tmpFile");
                return false;
            }
            fos = new FileOutputStream(tmpFile);
            fos.write(data);
            fos.flush();
            // The stream is closed before the rename so that all data has been written when the
            // file moves. The finally block's close covers paths that throw before this point.
            try {
                CloseableUtils.closeIO(fos);
            } catch (IOException e) {
                MSDKPopupLog.e("FileUtils.write error: close io failed: " + e.toString());
            }
            boolean renameFlag = tmpFile.renameTo(file);
            // After a successful rename the temporary path no longer exists, so this delete only
            // removes a leftover copy when the rename failed.
            tmpFile.delete();
            // The result is the rename outcome, so true means the target path now holds the new
            // data.
            return renameFlag;
        } catch (IOException e) {
            MSDKPopupLog.e("FileUtils.write error: " + e.toString());
            if (null != tmpFile) {
                tmpFile.delete();
            }
        } finally {
            try {
                CloseableUtils.closeIO(fos);
            } catch (IOException e) {
                MSDKPopupLog.e("FileUtils.write error: close io failed: " + e.toString());
            }
        }
        return false;
    }

    /**
     * copy assets file into target dir
     *
     * @param context        context
     * @param dir            target dir
     * @param fileNameAssets the name of assets file
     * @return target file path
     */
    public static String copyAssetsToData(Context context, File dir, String fileNameAssets) {
        // The target directory is created when missing. The copy keeps the asset's name, so asset
        // "a/b.png" into dir "/x" becomes "/x/a/b.png", and copyAssetsToFile creates the "a"
        // subdirectory.
        if (dir.exists() || dir.mkdirs()) {
            File out = new File(dir, fileNameAssets);
            if (copyAssetsToFile(context, out, fileNameAssets)) {
                return out.getAbsolutePath();
            }
        }
        return "";
    }

    /**
     * copy assets file to target path
     *
     * @param context        context
     * @param outFile        target file
     * @param fileNameAssets the name of assets file
     * @return Is it successful
     */
    public static boolean copyAssetsToFile(Context context, File outFile, String fileNameAssets) {
        // Each bad argument is logged and returns false instead of throwing.
        if (null == context) {
            MSDKPopupLog.e("copyAssetsToFile failed: context is null!");
            return false;
        }
        if (null == outFile) {
            MSDKPopupLog.e("copyAssetsToFile failed: outFile is null!");
            return false;
        }
        if (TextUtils.isEmpty(fileNameAssets)) {
            MSDKPopupLog.e("copyAssetsToFile failed: fileNameInAssets is empty!");
            return false;
        }
        File parent = outFile.getParentFile();
        if (!parent.exists()) {
            boolean create = parent.mkdirs();
            if (!create) {
                MSDKPopupLog.e("copyAssetsToFile failed: can not create dir!");
                return false;
            }
        }
        AssetManager am = context.getAssets();
        InputStream is = null;
        FileOutputStream fos = null;
        File tmpFile = null;
        try {
            // Uses the same timestamp-named temporary file and rename scheme as write, with the
            // same cleanup of the temporary file after renaming.
            tmpFile = new File(parent, System.currentTimeMillis() + outFile.getName());
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            boolean create = tmpFile.createNewFile();
            if (!create) {
                MSDKPopupLog.e("copyAssetsToFile failed: can not create tmpFile");
                return false;
            }
            is = am.open(fileNameAssets);
            fos = new FileOutputStream(tmpFile);
            byte[] bytes = new byte[1024 * 4];
            int read;
            // Copies in 4096-byte chunks until read returns -1, so even a large asset is never
            // held whole in memory.
            while ((read = is.read(bytes)) > 0) {
                fos.write(bytes, 0, read);
            }
            fos.flush();
            try {
                CloseableUtils.closeIO(is, fos);
            } catch (IOException e) {
                MSDKPopupLog.e("copyAssetsToFile, CloseableUtils failed: " + e.toString());
            }
            boolean renameFlag = tmpFile.renameTo(outFile);
            tmpFile.delete();
            return renameFlag;
        } catch (IOException e) {
            MSDKPopupLog.e("copyAssetsToFile failed: " + e.toString());
            if (null != tmpFile) {
                tmpFile.delete();
            }
        } finally {
            try {
                CloseableUtils.closeIO(is, fos);
            } catch (IOException e) {
                MSDKPopupLog.e("copyAssetsToFile, CloseableUtils failed: " + e.toString());
            }
        }
        return false;
    }

    /**
     * A path that does not exist is silently ignored. Any IOException from deleting a directory
     * tree or a file is rethrown unchecked.
     */
    public static void forceDelete(File file) {
        try {
            if (file.exists()) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    boolean filePresent = file.exists();
                    if (!file.delete()) {
                        // Since exists() was already true above, this branch is reached only if
                        // the file vanished between the two checks.
                        if (!filePresent) {
                            throw new FileNotFoundException("File does not exist: " + file);
                        }
                        String message =
                                "Unable to delete file: " + file;
                        throw new IOException(message);
                    }
                }
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * read to byte array
     *
     * @param filePath file name to read
     * @return result byte array
     */
    public static byte[] read(String filePath) {
        // Same flow as read(File), but it starts from a path string: an empty path returns null
        // before any file access.
        if (TextUtils.isEmpty(filePath)) {
            MSDKPopupLog.e("FileUtils.read error: filePath is empty");
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            MSDKPopupLog.e("FileUtils.read error: file is not exists");
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            return readFromStream(fileInputStream);
        } catch (IOException e) {
            MSDKPopupLog.e("FileUtils.read error: " + e.toString());
        } finally {
            try {
                CloseableUtils.closeIO(fileInputStream);
            } catch (IOException e) {
                MSDKPopupLog.e("FileUtils.read error: close io failed: " + e.toString());
            }
        }
        return null;
    }

    /**
     * rethrow a checked exception without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Because of type erasure the cast is never checked, so a checked exception leaves the
        // method undeclared. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(e)"; the method never returns normally.
        throw (T) throwable;
    }
}
