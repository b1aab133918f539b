package com.valranex.modi;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.util.ReflectionHelpers;

/** The storage stats service's per-uid answer, which Robolectric's shadow leaves out. */
@Implements(StorageStatsManager.class)
public class ShadowUidStorageStats extends ShadowStorageStatsManager {
    @Implementation
    protected StorageStats queryStatsForUid(UUID uuid, int uid) {
        StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
        ReflectionHelpers.setField(stats, "codeBytes", 1000L);
        ReflectionHelpers.setField(stats, "dataBytes", 200L);
        ReflectionHelpers.setField(stats, "cacheBytes", 30L);
        return stats;
    }
}
