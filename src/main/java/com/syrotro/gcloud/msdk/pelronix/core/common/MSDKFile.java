/* File and asset reads for the MSDK tools. */
package com.syrotro.gcloud.msdk.pelronix.core.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class MSDKFile {
    private MSDKFile() {}

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = s.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** The asset's text, or "" when there is no context or no such asset. */
    public static String readAsset(Context context, String name) {
        if (context == null) return "";
        try {
            return new String(readAll(context.getAssets().open(name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] readFileWithReturnByte(String path) {
        try {
            return readAll(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }
}
