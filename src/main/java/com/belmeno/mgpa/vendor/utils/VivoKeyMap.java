package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.GameKey;

/** Names Vivo channels use for game data keys. */
public enum VivoKeyMap {
    SCENE(GameKey.SCENE, "scene"), FPS(GameKey.FPS, "fps"), FPS_TARGET(GameKey.FPS_TARGET, "targetFps"),
    MODEL_LEVEL(GameKey.MODEL_LEVEL, "modelLevel"), THREAD_TID(GameKey.THREAD_TID, "tid");

    public final GameKey gameKey;
    public final String key;

    VivoKeyMap(GameKey gameKey, String key) {
        this.gameKey = gameKey;
        this.key = key;
    }
}
