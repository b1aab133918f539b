/*
 * Builds the storage config once, when the class is first loaded. It takes the context registered
 * in PushHandlers and picks device-protected storage when the system reports file-based
 * encryption, or the application context otherwise. It then opens the preferences file from that
 * context. A new lock object is always stored, but with no registered context at load time,
 * context and preferences stay unset.
 */
package app.storage;

import android.content.Context;

import java.lang.reflect.Method;

import app.config.CreationConfig;
import app.logging.FailureMapper;
import app.push.PushHandlers;

/**
 * Holds the SDK's shared preferences, created once in the static initialiser.
 * <p>
 * The storage context is chosen based on the device's encryption type:
 * <ul>
 *   <li>File-based encryption: uses
 *       {@link Context#createDeviceProtectedStorageContext()}.</li>
 *   <li>Otherwise: uses {@link Context#getApplicationContext()}.</li>
 * </ul>
 * No context and no preferences are set when no application context is registered.
 */
public abstract class StorageConfig {
    public static final CreationConfig storage;

    static {
        CreationConfig cfg = new CreationConfig();
        cfg.lock = new Object();
        Context ctx = PushHandlers.registry.context;
        if (ctx != null) {
            String fbeVersion = null;
            try {
                // SystemProperties is not part of the public SDK, so it is reached by reflection.
                // Any failure leaves fbeVersion null, which counts as not file-based.
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method getMethod = systemPropertiesClass.getMethod("get", String.class);
                fbeVersion = (String) getMethod.invoke(null, "ro.crypto.type");
            } catch (Exception e) {
            }
            boolean fbe = "file".equals(fbeVersion);
            FailureMapper.log("fbeVersion is " + fbe);
            if (fbe) {
                cfg.context = ctx.createDeviceProtectedStorageContext();
            } else {
                cfg.context = ctx.getApplicationContext();
            }
        }
        Context storageCtx = (Context) cfg.context;
        if (storageCtx != null) {
            // Mode 0 is Context.MODE_PRIVATE.
            cfg.preferences = storageCtx.getSharedPreferences("shared_msg_sdk", 0);
        }
        storage = cfg;
    }
}
