package app.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.o0_2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.bridge.BridgeCallback;
import app.migration.MigrationStep;
import app.window.fold.ActivityCallback;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/** The preferences DataStore as CoreUtils.createDataStore assembles it, against a real file. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static DelegatingAdapter open(File file) {
        FileStoreHolder holder = new FileStoreHolder(new o0_2((ActivityCallback) () -> file, 3));
        BridgeCallback scope = () -> EmptyCoroutineContext.INSTANCE;
        StoreCore core = new StoreCore(holder, Collections.singletonList(new MigrationStep(Collections.emptyList(), null, 4)), null, scope);
        return new DelegatingAdapter(new DelegatingAdapter(core));
    }

    /** Runs one updateData call and returns the stored value (or throws its failure). */
    private static Object update(DelegatingAdapter store, Function2<Object, Object, Object> transform) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        pe.g_2 continuation = new pe.g_2() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                if (result instanceof kotlin.Result.Failure) {
                    done.completeExceptionally(((kotlin.Result.Failure) result).exception);
                } else {
                    done.complete(result);
                }
            }
        };
        Object direct = store.j(transform, continuation);
        return direct == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? done.get(5, TimeUnit.SECONDS) : direct;
    }

    @Test
    public void updateWritesFileThatSerializerReadsBack() throws Exception {
        File file = new File(tmp.getRoot(), "datastore/settings.preferences_pb");
        Object stored = update(open(file), (prefs, c) -> {
            t0.b_2 next = ((t0.b_2) prefs).toMutable();
            next.set("count", 7);
            next.set("name", "modi");
            return next;
        });
        assertEquals(7, ((t0.b_2) stored).get("count"));
        assertTrue(file.exists());
        assertTrue(!new File(file.getPath() + ".tmp").exists());
        try (FileInputStream in = new FileInputStream(file)) {
            t0.b_2 read = t0.g_2.a.a(in);
            assertEquals(7, read.get("count"));
            assertEquals("modi", read.get("name"));
        }
    }

    @Test
    public void corruptFileFailsTheUpdate() throws Exception {
        File file = tmp.newFile("bad.preferences_pb");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 1, 0, 1, 'k', 9});
        }
        assertThrows(Exception.class, () -> update(open(file), (prefs, c) -> prefs));
    }

    @Test
    public void secondStoreOnSameFileIsRefused() throws Exception {
        File file = tmp.newFile("one.preferences_pb");
        update(open(file), (prefs, c) -> prefs);
        assertThrows(IllegalStateException.class, () -> update(open(file), (prefs, c) -> prefs));
    }
}
