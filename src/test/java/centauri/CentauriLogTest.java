package centauri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

import config.LogConfig;
import logpath.LogPaths;

@RunWith(RobolectricTestRunner.class)
public class CentauriLogTest {
    static LogConfig config(Context c) {
        LogConfig cfg = new LogConfig();
        cfg.context = c;
        cfg.tag = "CentauriTest";
        return cfg;
    }

    @Test
    public void initLoggerOpensFileLogAndConsoleFollowsTheDebugMarker() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        CentauriHelper.initLogger(config(c));
        assertEquals(c.getFilesDir().getPath() + "/centauriLog/", LogPaths.logDir);
        assertTrue(new File(LogPaths.logDir).isDirectory());
        assertTrue(CentauriHelper.remoteLogEnabled);
        ShadowLog.clear();
        CentauriHelper.logInfo("Pay", "quiet");             // no debug config, no marker: file only
        assertTrue(ShadowLog.getLogsForTag("CentauriTest").isEmpty());

        new File(LogPaths.logDir, "centauriLogDebug.ini").createNewFile();
        CentauriHelper.initLogger(config(c));
        CentauriHelper.logDebug("Pay", "d");
        CentauriHelper.logWarn("Pay", "w");
        CentauriHelper.logError("Pay", "e");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CentauriTest");
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals(Log.WARN, logs.get(1).type);
        assertEquals(Log.ERROR, logs.get(2).type);
        assertTrue(logs.get(0).msg.startsWith("Pay | ") && logs.get(0).msg.endsWith(" | d\r\n"));
    }
}
