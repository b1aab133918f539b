/*
 * Channel info kept in the APK Signing Block of a v2/v3-signed APK (outside the signed data): the
 * value of pair id 0x71777777, a JSON object with "channelId" and "adjustTrackerToken".
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class ApkChannelTool {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    private ApkChannelTool() {}

    public static String readChannel(String apkPath) throws IOException {
        return read(apkPath, "channelId");
    }

    public static String readAdjustTrackerToken(String apkPath) throws IOException {
        return read(apkPath, "adjustTrackerToken");
    }

    private static String read(String apkPath, String key) throws IOException {
        String value = blockValue(apkPath);
        if (value == null) return null;
        try {
            return new JSONObject(value).optString(key, null);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String blockValue(String apkPath) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(apkPath, "r")) {
            long len = f.length();
            long eocd = -1;
            for (long pos = len - 22; pos >= Math.max(0, len - 22 - 0xFFFF); pos--) {
                f.seek(pos);
                if (Integer.reverseBytes(f.readInt()) == 0x06054b50) {
                    eocd = pos;
                    break;
                }
            }
            if (eocd < 0) return null;
            f.seek(eocd + 16);
            long cdOffset = Integer.reverseBytes(f.readInt()) & 0xFFFFFFFFL;
            if (cdOffset < 32) return null;
            byte[] footer = new byte[24];
            f.seek(cdOffset - 24);
            f.readFully(footer);
            ByteBuffer fb = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
            long size = fb.getLong();
            if (!"APK Sig Block 42".equals(new String(footer, 8, 16, StandardCharsets.US_ASCII))) return null;
            if (size < 24 || size > cdOffset - 8) return null;
            byte[] pairs = new byte[(int) (size - 24)];
            f.seek(cdOffset - size);
            f.readFully(pairs);
            ByteBuffer pb = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
            while (pb.remaining() >= 12) {
                long pairLen = pb.getLong();
                if (pairLen < 4 || pairLen > pb.remaining()) return null;
                int id = pb.getInt();
                int valueLen = (int) pairLen - 4;
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] v = new byte[valueLen];
                    pb.get(v);
                    return new String(v, StandardCharsets.UTF_8);
                }
                pb.position(pb.position() + valueLen);
            }
        }
        return null;
    }
}
