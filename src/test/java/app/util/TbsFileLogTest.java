package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import util.DirUtils;

/** A8: the TBS file log (CommonUtils2.init, warn/info → KeysetWrapper 24 → RC4 records in tbslog.txt). */
@RunWith(RobolectricTestRunner.class)
public class TbsFileLogTest {
    static byte[] rc4(String key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("RC4");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "RC4"));
        return c.update(data);
    }

    @Test
    public void linesAreWrittenEncryptedAndOpenWithTheRecordStamp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CommonUtils2.INSTANCE.init(context);
        Thread worker = new Thread(() -> CommonUtils2.warn("Net", "up"));
        worker.start();
        worker.join();
        // a main-thread line waits for the flush message
        CommonUtils2.info("Main", "later");
        File log = new File(DirUtils.getDirPath(context, 6), "tbslog.txt");
        byte[] first = Files.readAllBytes(log.toPath());
        CommonUtils2.INSTANCE.sendFlushMessage();
        for (int i = 0; i < 100 && Files.size(log.toPath()) == first.length; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        byte[] all = Files.readAllBytes(log.toPath());
        assertFalse(new String(all, StandardCharsets.ISO_8859_1).contains("TBS"));

        // record: 3-digit length, the stamp under the file name, the text under the stamp, "\n\n"
        int n = Integer.parseInt(new String(all, 0, 3, StandardCharsets.US_ASCII));
        String stamp = new String(rc4("tbslog.txt", Arrays.copyOfRange(all, 3, 3 + n)), StandardCharsets.UTF_8);
        assertTrue(stamp, stamp.matches("\\d{13}"));
        assertArrayEquals(new byte[]{10, 10}, Arrays.copyOfRange(first, first.length - 2, first.length));
        String text1 = new String(rc4(stamp, Arrays.copyOfRange(first, 3 + n, first.length - 2)), StandardCharsets.UTF_8);
        assertTrue(text1, text1.contains("(W)-Net-TBS: up\n"));
        String text2 = new String(rc4(stamp, Arrays.copyOfRange(all, first.length + 3 + n, all.length - 2)), StandardCharsets.UTF_8);
        assertTrue(text2, text2.contains("(I)-Main-TBS: later\n") && !text2.contains("up"));
    }
}
