package com.belmeno.mgpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belmeno.mgpa.gradish.ApkChannelReader;
import com.belmeno.mgpa.toolkit.util.AESUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Utilities: the AES used for SDK files and the APK channel reader over ZipEocdReader. */
public class MgpaUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aesRoundTrip() throws Exception {
        String key = "0123456789abcdef0123456789abcdef";
        String enc = AESUtil.encryptToBase64("{\"a\":1}", key);
        assertEquals("{\"a\":1}", AESUtil.decryptFromBase64(enc, key));
    }

    @Test
    public void channelFromSigningBlockAndNoneWithout() throws Exception {
        File apk = tmp.newFile("a.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("x"));
            zip.write(1);
            zip.closeEntry();
        }
        assertNull(ApkChannelReader.readChannel(apk, 0x71777777));
        // Insert an APK Signing Block holding id 0x71777777 = "huawei" before the central directory
        byte[] all = java.nio.file.Files.readAllBytes(apk.toPath());
        ByteBuffer b = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
        int eocd = all.length - 22;
        int cdOffset = b.getInt(eocd + 16);
        byte[] value = "huawei".getBytes(StandardCharsets.UTF_8);
        long size = 8 + 4 + value.length + 8 + 16;
        ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(size).putLong(4 + value.length).putInt(0x71777777).put(value).putLong(size)
                .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer out = ByteBuffer.allocate(all.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        out.put(all, 0, cdOffset).put(block.array()).put(all, cdOffset, all.length - cdOffset);
        out.putInt(out.capacity() - 22 + 16, cdOffset + block.capacity());
        try (RandomAccessFile raf = new RandomAccessFile(apk, "rw")) {
            raf.write(out.array());
        }
        assertEquals("huawei", ApkChannelReader.readChannel(apk, 0x71777777));
    }
}
