/*
 * Finds the backend factory for a backend name. The app declares them as meta-data of the
 * TransportBackendDiscovery service: key "backend:<factory class>", value the backend name(s),
 * comma-separated.
 */
package backends;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.android.datatransport.cct.CctBackendFactory;

public final class BackendFactoryLoader {
    private static final String DISCOVERY_SERVICE = "com.google.android.datatransport.runtime.backends.TransportBackendDiscovery";
    private static final String KEY_PREFIX = "backend:";

    private final Context context;

    public BackendFactoryLoader(Context context) {
        this.context = context;
    }

    /** The factory declared for the name, or null when none is declared or it cannot be made. */
    public CctBackendFactory getFactory(String name) {
        Bundle metadata = null;
        try {
            ServiceInfo info = context.getPackageManager().getServiceInfo(
                    new ComponentName(context, DISCOVERY_SERVICE), PackageManager.GET_META_DATA);
            metadata = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("BackendRegistry", "Application info not found.");
        }
        if (metadata == null) {
            return null;
        }
        for (String key : metadata.keySet()) {
            Object value = metadata.get(key);
            if (!(value instanceof String) || !key.startsWith(KEY_PREFIX)) {
                continue;
            }
            for (String declared : ((String) value).split(",", -1)) {
                if (declared.trim().equals(name)) {
                    try {
                        return (CctBackendFactory) Class.forName(key.substring(KEY_PREFIX.length()))
                                .getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException | ClassCastException e) {
                        Log.w("BackendRegistry", "Could not instantiate backend factory for " + name, e);
                        return null;
                    }
                }
            }
        }
        return null;
    }
}
