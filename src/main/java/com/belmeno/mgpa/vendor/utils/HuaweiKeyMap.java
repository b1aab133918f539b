package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.GameKey;

/** Names Huawei channels use for game data keys. */
public enum HuaweiKeyMap {
    SCENE(GameKey.SCENE, "SceneID"), FPS(GameKey.FPS, "FPS"), FPS_TARGET(GameKey.FPS_TARGET, "TargetFPS"),
    USERS_COUNT(GameKey.USERS_COUNT, "UserCount"), NET_LATENCY(GameKey.NET_LATENCY, "NetLatency"),
    THREAD_TID(GameKey.THREAD_TID, "ThreadTid");

    public final GameKey gameKey;
    public final String key;

    HuaweiKeyMap(GameKey gameKey, String key) {
        this.gameKey = gameKey;
        this.key = key;
    }
}
