package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.GameKey;

/** Names Common channels use for game data keys. */
public enum CommonKeyMap {
    SCENE(GameKey.SCENE, "scene"), FPS(GameKey.FPS, "fps"), FPS_TARGET(GameKey.FPS_TARGET, "target_fps"),
    USERS_COUNT(GameKey.USERS_COUNT, "users_count"), NET_LATENCY(GameKey.NET_LATENCY, "net_latency"),
    THREAD_TID(GameKey.THREAD_TID, "tid");

    public final GameKey gameKey;
    public final String key;

    CommonKeyMap(GameKey gameKey, String key) {
        this.gameKey = gameKey;
        this.key = key;
    }
}
