package connection.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import app.cache.CacheCleaner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Safe-parcel writers read back through their CREATORs; the log-dir cleaner. */
@RunWith(RobolectricTestRunner.class)
public class SafeParcelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Object roundTrip(android.os.Parcelable value, android.os.Parcelable.Creator creator) {
        Parcel p = Parcel.obtain();
        value.writeToParcel(p, 0);
        p.setDataPosition(0);
        Object back = creator.createFromParcel(p);
        p.recycle();
        return back;
    }

    @Test
    public void infoAndParamsRoundTrip() {
        ConnectionInfo info = (ConnectionInfo) roundTrip(new ConnectionInfo(1, 2, 3, 40L, 50L, "name", null, 8, 9), ConnectionInfo.CREATOR);
        assertEquals(3, info.patch);
        assertEquals(50L, info.endTime);
        assertEquals("name", info.name);
        assertNull(info.label);
        assertEquals(9, info.count);
        ConnectionParams params = (ConnectionParams) roundTrip(new ConnectionParams(new ConnectionConfig(), true, false, new int[]{4, 5}, 7, null), ConnectionParams.CREATOR);
        assertTrue(params.enabled);
        assertArrayEquals(new int[]{4, 5}, params.ids);
        assertNull(params.extraIds);
        assertEquals(7, params.mode);
    }

    @Test(expected = IllegalArgumentException.class)
    public void foreignParcelIsRefused() {
        Parcel p = Parcel.obtain();
        p.writeInt(7);
        p.writeInt(0);
        p.setDataPosition(0);
        ConnectionInfo.CREATOR.createFromParcel(p);
    }

    @Test
    public void cleanerDropsOldAndOversizedFilesButKeepsTheMap() throws Exception {
        File dir = tmp.newFolder("logs");
        File old = new File(dir, "old.log");
        File fresh = new File(dir, "fresh.log");
        File big = new File(dir, "big.log");
        File map = new File(dir, "centauriLog.mmap");
        for (File f : new File[]{old, fresh, map}) {
            assertTrue(f.createNewFile());
        }
        try (FileOutputStream out = new FileOutputStream(big)) {
            out.write(new byte[2 * 1024 * 1024]);
        }
        old.setLastModified(System.currentTimeMillis() - 10 * 86400000L);
        map.setLastModified(System.currentTimeMillis() - 10 * 86400000L);
        new CacheCleaner(7, 100, 2, dir.getPath()).run();
        assertTrue(fresh.exists() && map.exists());
        assertTrue(!old.exists() && !big.exists());
    }
}
