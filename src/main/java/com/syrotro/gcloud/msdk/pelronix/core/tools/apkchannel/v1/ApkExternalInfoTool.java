/*
 * Channel info written into a v1-signed APK's zip comment (the comment is not signed in v1): a JSON
 * object with "channelId" and "adjustTrackerToken".
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v1;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public final class ApkExternalInfoTool {
    private ApkExternalInfoTool() {}

    public static String readChannelId(File apk) throws IOException {
        return read(apk, "channelId");
    }

    public static String readAdjustTrackerToken(File apk) throws IOException {
        return read(apk, "adjustTrackerToken");
    }

    private static String read(File apk, String key) throws IOException {
        String comment = zipComment(apk);
        if (comment == null || comment.isEmpty()) return null;
        try {
            return new JSONObject(comment).optString(key, null);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The zip comment, found by scanning back for the end-of-central-directory record. */
    private static String zipComment(File apk) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(apk, "r")) {
            long len = f.length();
            for (long pos = len - 22; pos >= Math.max(0, len - 22 - 0xFFFF); pos--) {
                f.seek(pos);
                if (Integer.reverseBytes(f.readInt()) != 0x06054b50) continue;
                f.seek(pos + 20);
                int n = Short.reverseBytes(f.readShort()) & 0xFFFF;
                if (pos + 22 + n != len) continue;
                byte[] b = new byte[n];
                f.readFully(b);
                return new String(b, StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
