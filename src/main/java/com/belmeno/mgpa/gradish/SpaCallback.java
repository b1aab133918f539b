/*
 * Reads a value stored under an id in the APK Signing Block (the block right before the zip
 * central directory), as channel tools write it.
 */
package com.belmeno.mgpa.gradish;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class SpaCallback {
    /** The UTF-8 value stored under id, or null when the APK has no signing block or no such id. */
    public static String readChannelInfo(File file, int id) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            ZipEndRecord eocd = ZipEocdReader.findEocd(raf);
            if (eocd == null) {
                return null;
            }
            long cdOffset = ZipEocdReader.getCentralDirectoryOffset(eocd.buffer);
            if (cdOffset < 32) {
                return null;
            }
            ByteBuffer footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
            raf.seek(cdOffset - 24);
            raf.readFully(footer.array());
            // "APK Sig Block 42"
            if (footer.getLong(8) != 0x20676953204b5041L || footer.getLong(16) != 0x3234206b636f6c42L) {
                return null;
            }
            long size = footer.getLong(0);
            if (size < 24 || size > cdOffset - 8) {
                return null;
            }
            ByteBuffer pairs = ByteBuffer.allocate((int) (size - 24)).order(ByteOrder.LITTLE_ENDIAN);
            raf.seek(cdOffset - size - 8 + 8);
            raf.readFully(pairs.array());
            while (pairs.remaining() >= 12) {
                long len = pairs.getLong();
                int pairId = pairs.getInt();
                if (len < 4 || len - 4 > pairs.remaining()) {
                    return null;
                }
                byte[] value = new byte[(int) len - 4];
                pairs.get(value);
                if (pairId == id) {
                    return new String(value, StandardCharsets.UTF_8);
                }
            }
        } catch (IOException e) {
            TimzLog.log("read channel info failed: " + e);
        }
        return null;
    }
}
