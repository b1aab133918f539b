package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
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

import com.syrotro.gcloud.msdk.pelronix.webview.WebViewActivity;

import util.DirUtils;

/** The TBS file log (started by the X5 page's init, warn/info → KeysetWrapper 24 → RC4 records in tbslog.txt). */
@RunWith(RobolectricTestRunner.class)
public class TbsFileLogTest {
    static byte[] rc4(String key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("RC4");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "RC4"));
        return c.update(data);
    }

    static byte[] since(File f, int start) throws Exception {
        byte[] b = Files.readAllBytes(f.toPath());
        return Arrays.copyOfRange(b, start, b.length);
    }

    @Test
    public void linesAreWrittenEncryptedAndOpenWithTheRecordStamp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CommonUtils2.INSTANCE.setLogger(null);   // an earlier test's page started it for that test's app
        Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("webview_url", "https://game.invalid/h5")
                .putExtra("webview_config", "{\"WEBVIEW_SHARE_CHANNEL\":\"NONE\",\"WEBVIEW_X5_CLOSE_ANDROID\":true,"
                        + "\"WEBVIEW_X5_UPLOAD_ANDROID\":false}")).setup();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("TbsPreInit")) t.join();   // the X5 pre-init's own line comes first
        }
        File log = new File(DirUtils.getDirPath(context, 6), "tbslog.txt");
        int start = log.exists() ? (int) log.length() : 0;
        Thread worker = new Thread(() -> CommonUtils2.warn("Net", "up"));
        worker.start();
        worker.join();
        // a main-thread line waits for the flush message
        CommonUtils2.info("Main", "later");
        byte[] first = since(log, start);
        CommonUtils2.INSTANCE.sendFlushMessage();
        for (int i = 0; i < 100 && Files.size(log.toPath()) == start + first.length; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        byte[] all = since(log, start);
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
