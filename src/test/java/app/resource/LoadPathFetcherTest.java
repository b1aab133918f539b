package app.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.imageload.CacheKey;
import app.imageload.Options;
import app.modelload.LoadData;
import app.rtsp.dispatch.ArrayPool;

import com.bumptech.glide.Priority;
import com.bumptech.glide.h_2;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.Key;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import registry.DecoderEntry;

/** A decoded resource found in Glide's disk cache under its resource cache key is fetched from the cached file. */
@RunWith(RobolectricTestRunner.class)
public class LoadPathFetcherTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final CacheKey source = md -> md.update("https://example.invalid/a.png".getBytes());
    private final CacheKey signature = md -> md.update("v1".getBytes());
    private final List<Object[]> calls = new ArrayList<>();

    /** Reads the cached file as text and hands it to the callback at once. */
    private static DataFetcher<String> fileFetcher(File f) {
        return new DataFetcher<String>() {
            @Override public void loadData(Priority p, DataCallback<? super String> cb) {
                try {
                    cb.onDataReady(new String(Files.readAllBytes(f.toPath())));
                } catch (java.io.IOException e) {
                    cb.onLoadFailed(e);
                }
            }
            @Override public void cleanup() { }
            @Override public void cancel() { }
            @Override public Class<String> getDataClass() { return String.class; }
            @Override public DataSource getDataSource() { return DataSource.RESOURCE_DISK_CACHE; }
        };
    }

    /** Files by key in a folder (Glide's LRU disk cache is not on the class path). */
    private DiskCache diskCache() throws java.io.IOException {
        File dir = tmp.newFolder();
        Map<Key, File> files = new HashMap<>();
        return new DiskCache() {
            @Override public File get(Key key) { return files.get(key); }
            @Override public void put(Key key, Writer writer) {
                File f = new File(dir, "e" + files.size());
                if (writer.write(f)) files.put(key, f);
            }
            @Override public void delete(Key key) { files.remove(key); }
            @Override public void clear() { files.clear(); }
        };
    }

    private LoadPathFetcher fetcher(DiskCache cache, Class<?> transcodeClass) {
        h_2 r = new h_2();
        r.a.multiModelLoaderFactory.append(String.class, InputStream.class, (m, w, h, o) -> new LoadData(source, null));
        r.a.multiModelLoaderFactory.append(File.class, String.class, (m, w, h, o) -> new LoadData(null, fileFetcher((File) m)));
        ((List<Object>) r.c.getOrCreateList("text")).add(new DecoderEntry(InputStream.class, CharSequence.class, null));
        ((List<Object>) r.c.getOrCreateList("text")).add(new DecoderEntry(String.class, CharSequence.class, null));
        DecodeHelper helper = new DecodeHelper(new GlideContext(r, new ArrayPool()), "https://example.invalid/a.png", signature,
                100, 50, Object.class, transcodeClass, Priority.NORMAL, new Options(), Collections.emptyMap(), () -> cache);
        return new LoadPathFetcher(helper, new DecodeJob() {
            @Override public void onDataFetcherReady(CacheKey k, Object data, DataFetcher f, int s, CacheKey attempted) {
                calls.add(new Object[] {k, data, attempted});
            }
            @Override public void onDataFetcherFailed(CacheKey attempted, Exception e, DataFetcher f, int s) {
                calls.add(new Object[] {attempted, e});
            }
        });
    }

    @Test
    public void cachedResourceIsFetchedAndAMissIsNot() throws Exception {
        DiskCache cache = diskCache();
        LoadPathFetcher miss = fetcher(cache, CharSequence.class);
        assertFalse(miss.startNext());
        assertTrue(calls.isEmpty());

        ResourceCacheKey key = new ResourceCacheKey(new ArrayPool(), source, signature, 100, 50, null, CharSequence.class, new Options());
        cache.put(key, f -> {
            try {
                Files.write(f.toPath(), "decoded".getBytes());
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        });
        LoadPathFetcher hit = fetcher(cache, CharSequence.class);
        assertTrue(hit.startNext());
        assertEquals(1, calls.size());
        assertSame(source, calls.get(0)[0]);
        assertEquals("decoded", calls.get(0)[1]);
        assertEquals(key, calls.get(0)[2]);
        // The only loader for the file was used: the next call finds no further pair.
        assertFalse(hit.startNext());
    }

    @Test
    public void noLoadPathThrowsUnlessTheTargetIsAFile() throws Exception {
        DiskCache cache = diskCache();
        assertEquals("Failed to find any load path from class java.lang.String to class java.lang.Integer",
                assertThrows(IllegalStateException.class, () -> fetcher(cache, Integer.class).startNext()).getMessage());
        assertFalse(fetcher(cache, File.class).startNext());
    }
}
