/*
 * Stand-in for RAFT's default file service: plain java.util.zip extraction (no password support).
 */
package com.tencent.raft.standard.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipFileService implements IRFile {
    public static final int ERR_IO = -1;
    public static final int ERR_BAD_ENTRY = -2;
    public static final int ERR_EXISTS = -3;

    @Override
    public int unzipFileAtPath(String path, String destination, boolean overwrite, String password) {
        File dest = new File(destination);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(path))) {
            String root = dest.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) return ERR_BAD_ENTRY;
                if (entry.isDirectory()) { out.mkdirs(); continue; }
                if (out.exists() && !overwrite) return ERR_EXISTS;
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
                }
            }
            return 0;
        } catch (IOException e) {
            return ERR_IO;
        }
    }
}
