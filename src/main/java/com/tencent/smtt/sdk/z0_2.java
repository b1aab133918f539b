/*
 * Provider of the upload scheduler's default configuration.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelronix.embedded.PxExternalData;

import java.util.EnumSet;
import java.util.HashMap;

import priorities.Priority;
import scheduling.ConfigValue;
import scheduling.JobFlag;
import scheduling.SchedulerConfig;

public final class z0_2 implements PxExternalData {
    /** TBS install state (EmbedTask type 2): q opens it, v reads a status (-1 unknown), w a core version (0 none). */
    private static SharedPreferences installConfig;

    public static void q(Context context) {
        installConfig = context.getSharedPreferences("tbs_install_config", Context.MODE_PRIVATE);
    }

    public static int v(String key) {
        return installConfig.getInt(key, -1);
    }

    public static int w(String key) {
        return installConfig.getInt(key, 0);
    }

    public Object get() {
        HashMap<Priority, ConfigValue> configs = new HashMap<>();
        configs.put(Priority.DEFAULT, new ConfigValue(30000L, 86400000L, EnumSet.noneOf(JobFlag.class)));
        configs.put(Priority.HIGHEST, new ConfigValue(1000L, 86400000L, EnumSet.noneOf(JobFlag.class)));
        configs.put(Priority.VERY_LOW, new ConfigValue(86400000L, 86400000L, EnumSet.of(JobFlag.DEVICE_IDLE)));
        return new SchedulerConfig(configs);
    }
}
