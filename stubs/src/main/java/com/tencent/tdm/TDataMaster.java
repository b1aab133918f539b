// Stand-in for the TDM (TDataMaster) analytics SDK.
package com.tencent.tdm;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps reported events in memory; device info answers only after initialize and enableDeviceInfo. */
public final class TDataMaster {
    /** Touched by callers to load the class. */
    public static int a = 0;
    /** Report mode of MSDK's events. */
    public static final int TDM_REPORT_STANDARD_MODE = 0;
    private static final TDataMaster INSTANCE = new TDataMaster();

    private volatile Context context;
    private volatile boolean deviceInfo;
    private final List<Object[]> events = new ArrayList<>();

    public static TDataMaster getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    /** MSDK's form: initializes with the running application. */
    public void initialize() throws ReflectiveOperationException {
        initialize((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null));
    }

    public void enableDeviceInfo(boolean enable) {
        deviceInfo = enable;
    }

    /** Throws when the SDK was not initialized, as the native reporter has no channel then. */
    public synchronized void reportEvent(int srcId, String name, Map<String, String> fields) {
        if (context == null) throw new IllegalStateException("TDataMaster not initialized");
        events.add(new Object[] {srcId, name, new HashMap<>(fields)});
    }


    /** Binary events as MSDK sends them (log files); same rule as reportEvent. */
    public synchronized void reportBinary(int srcId, String name, byte[] data, int mode) {
        if (context == null) throw new IllegalStateException("TDataMaster not initialized");
        events.add(new Object[] {srcId, name, data.clone(), mode});
    }


    /** status 0 with the value; 4 when collection is off; 1 with an empty value when unknown. */
    public DeviceInfo getStringDeviceInfo(String key) {
        if (!deviceInfo || context == null) return new DeviceInfo(4, "");
        String value = "OAID".equals(key) ? Settings.Secure.getString(context.getContentResolver(), "oaid") : null;
        return value == null ? new DeviceInfo(1, "") : new DeviceInfo(0, value);
    }

    public static final class DeviceInfo {
        public final int status;
        public final String value;

        DeviceInfo(int status, String value) {
            this.status = status;
            this.value = value;
        }
    }
}
