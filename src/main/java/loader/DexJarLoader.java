/*
 * Loads classes from jar/dex files in a folder (the TBS core's extension jars) through a
 * DexClassLoader whose parent is the app's loader; settings are the app's QbSdk settings.
 */
package loader;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import dalvik.system.DexClassLoader;

public final class DexJarLoader {
    public final ClassLoader classLoader;

    public DexJarLoader(String libDir, Context context, String[] jarPaths, String optimizedDir, Map<String, Object> settings) {
        classLoader = new DexClassLoader(TextUtils.join(java.io.File.pathSeparator, jarPaths), optimizedDir, libDir,
                context.getClassLoader());
    }
}
