package app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import crypto.CryptoUtil;
import logpath.LogPaths;

/** The Centauri log file (MultiRoleHelper(1), as the log appender opens it): append offset and size rotation. */
@RunWith(RobolectricTestRunner.class)
public class MultiRoleHelperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesAppendUntilTheSizeLimitThenRotate() throws Exception {
        LogPaths.logDir = tmp.getRoot().getPath() + "/";
        File log = new File(tmp.getRoot(), "20240101_000000000.log");
        Files.write(log.toPath(), new byte[100]);
        CryptoUtil.logFileName = log.getPath();
        // CommonUtils2.maxLogSizeMb: 1 MB by default

        MultiRoleHelper files = new MultiRoleHelper(1);
        files.openLogFile();
        assertEquals(100L, files.getWritePosition(1048576 - 100));

        assertEquals(0L, files.getWritePosition(1048576 - 99));
        assertNotEquals(log.getPath(), CryptoUtil.logFileName);
        assertTrue(CryptoUtil.logFileName.startsWith(LogPaths.logDir));
        assertTrue("the new file is open", new File(CryptoUtil.logFileName).exists());
    }
}
