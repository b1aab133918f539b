package com.tencent.rdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.tencent.raft.standard.file.ZipFileService;
import com.tencent.raft.standard.net.HttpDownload;
import com.tencent.raft.standard.storage.SpStorageFactory;
import com.tencent.rdelivery.reshub.api.IBatchCallback;
import com.tencent.rdelivery.reshub.api.IRes;
import com.tencent.rdelivery.reshub.api.IResCallback;
import com.tencent.rdelivery.reshub.api.IResLoadError;
import com.tencent.rdelivery.reshub.api.LocalResStatus;
import com.tencent.rdelivery.reshub.api.ResHubParams;
import com.tencent.rdelivery.reshub.core.AppInfo;
import com.tencent.rdelivery.reshub.core.GaldeRel;
import com.tencent.rdelivery.reshub.core.GaldeRelCenter;
import com.tencent.rdelivery.reshub.core.ResLoadError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Batch loading, local resource status, downloads, unzip and checks. */
@RunWith(RobolectricTestRunner.class)
public class ResHubTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestServer server;
    private GaldeRel galdeRel;
    private final JSONArray configs = new JSONArray();

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        GaldeRelCenter.INSTANCE.init(app, new ResHubParams(true, new File(app.getFilesDir(), "res").getPath()),
                new SpStorageFactory(app), new HttpDownload(app), new ZipFileService(), new HttpDownload(app));
        galdeRel = GaldeRelCenter.INSTANCE.create(server.rDelivery(app), new AppInfo("app", "key", "release", "1.2.3"));
    }

    @After
    public void tearDown() {
        server.server.stop(0);
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private void serve(String id, int version, String file, byte[] data, String md5) throws Exception {
        server.bodies.put("/files/" + file, data);
        JSONObject cfg = new JSONObject().put("version", version).put("task_id", "7")
                .put("download_url", server.url() + "/files/" + file).put("md5", md5).put("size", data.length);
        configs.put(new JSONObject().put("key", id).put("value", cfg.toString()));
        server.bodies.put("/config/pull", new JSONObject().put("code", 0).put("configs", configs).toString().getBytes());
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return ref.get();
    }

    private Object[] load(String id) throws InterruptedException {
        AtomicReference<Object[]> out = new AtomicReference<>();
        galdeRel.loadLatest(id, new IResCallback() {
            public void onComplete(boolean success, IRes res, IResLoadError error) { out.set(new Object[]{success, res, error}); }
            public void onProgress(float progress) {}
        });
        return await(out);
    }

    @Test
    public void batchLoadCombinesResultsAndErrors() throws Exception {
        byte[] data = "hello".getBytes();
        serve("a", 1, "a.txt", data, md5(data));
        AtomicReference<Object[]> out = new AtomicReference<>();
        galdeRel.batchLoadLatest(Set.of("a", "missing", ""), new IBatchCallback() {
            public void onProgress(int finishCount, int totalCount, float progress) {}
            public void onComplete(boolean ok, Map<String, ? extends IRes> res, Map<String, ? extends IResLoadError> errors) {
                out.set(new Object[]{ok, res, errors});
            }
        });
        Object[] r = await(out);
        assertEquals(false, r[0]);
        IRes a = ((Map<String, IRes>) r[1]).get("a");
        assertEquals("hello", new String(Files.readAllBytes(new File(a.getLocal()).toPath())));
        Map<String, IResLoadError> errors = (Map<String, IResLoadError>) r[2];
        assertEquals(Set.of("missing"), errors.keySet());
        assertEquals(ResLoadError.CONFIG_NOT_FOUND, errors.get("missing").code());
    }

    @Test
    public void localStatusFollowsFilesAndServerConfig() throws Exception {
        byte[] data = "v1".getBytes();
        serve("s", 1, "s.txt", data, md5(data));
        assertEquals(LocalResStatus.NOT_EXIST, galdeRel.getLocalResStatus("s"));
        assertEquals(true, load("s")[0]);
        assertEquals(LocalResStatus.GOOD, galdeRel.getLocalResStatus("s"));
        new File(galdeRel.get("s").getLocal()).delete();
        assertEquals(LocalResStatus.FILE_INVALID, galdeRel.getLocalResStatus("s"));
    }

    @Test
    public void zipIsUnpackedAndBadDownloadsFail() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("dir/in.txt"));
            zip.write("inside".getBytes());
        }
        serve("z", 2, "z.zip", bytes.toByteArray(), md5(bytes.toByteArray()));
        serve("bad", 1, "bad.txt", "x".getBytes(), md5("other".getBytes()));
        configs.put(new JSONObject().put("key", "gone").put("value",
                new JSONObject().put("version", 1).put("download_url", server.url() + "/files/none.txt").toString()));
        server.bodies.put("/config/pull", new JSONObject().put("code", 0).put("configs", configs).toString().getBytes());

        Object[] z = load("z");
        assertEquals(true, z[0]);
        File unpacked = new File(((IRes) z[1]).getLocal(), "dir/in.txt");
        assertEquals("inside", new String(Files.readAllBytes(unpacked.toPath())));

        Object[] bad = load("bad");
        assertFalse((Boolean) bad[0]);
        assertEquals(ResLoadError.VERIFY_FAILED, ((IResLoadError) bad[2]).code());
        Object[] gone = load("gone");
        assertEquals(ResLoadError.DOWNLOAD_FAILED, ((IResLoadError) gone[2]).code());
        assertTrue(server.received.stream().anyMatch(s -> s.startsWith("/files/none.txt")));
    }

    @Test
    public void unpackedCheckSkipsHiddenFilesButKeepsTheirSiblings() throws Exception {
        File dir = new File(app.getFilesDir(), "unpacked");
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (String sub : new String[]{"a", "b", "c"}) {
            for (String name : new String[]{".DS_Store", "1.txt", "2.txt", "3.txt"}) {
                File f = new File(dir, sub + "/" + name);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), (sub + name).getBytes());
                if (!name.startsWith(".")) all.write((sub + name).getBytes());
            }
        }
        assertTrue(com.tencent.rdelivery.reshub.FileUtilKt.checkUnzipFilesValid(0L, md5(all.toByteArray()), dir.getPath(), true, true));
    }
}
