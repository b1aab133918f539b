package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

/** The log-directory cleaner and the CommonUtils2 file helpers it measures with. */
@RunWith(RobolectricTestRunner.class)
public class CacheCleanerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File file(String name, long bytes, long ageDays) throws Exception {
        File f = new File(tmp.getRoot(), name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(bytes);
        }
        f.setLastModified(System.currentTimeMillis() - ageDays * 86400000L - 1000);
        return f;
    }

    @Test
    public void removesOldAndOversizedFilesOnly() throws Exception {
        File fresh = file("fresh.log", 1000, 0);
        File old = file("old.log", 1000, 8);
        File big = file("big.log", 3L << 20, 0);
        File mmap = file("centauriLog.mmap", 3L << 20, 30);
        File sub = tmp.newFolder("sub");
        new CacheCleaner(7, 100, 2, tmp.getRoot().getPath()).run();
        assertTrue(fresh.exists());
        assertFalse(old.exists());
        assertFalse(big.exists());
        assertTrue(mmap.exists() && sub.exists());
    }

    @Test
    public void directoryOverItsLimitIsEmptiedButKeepsTheMmapLog() throws Exception {
        file("a.log", 1L << 20, 0);
        file("b.log", 1L << 20, 0);
        File mmap = file("centauriLog.mmap", 10, 0);
        new CacheCleaner(7, 2, 100, tmp.getRoot().getPath()).run();
        assertEquals(1, tmp.getRoot().list().length);
        assertTrue(mmap.exists());
    }

    @Test
    public void missingDirectoryOrPlainFileIsLeftAlone() throws Exception {
        File f = file("x.log", 10, 30);
        new CacheCleaner(7, 0, 0, f.getPath()).run();
        new CacheCleaner(7, 0, 0, new File(tmp.getRoot(), "none").getPath()).run();
        assertTrue(f.exists());
    }
}
