package com.belmeno.mgpa.vendor;

/** Game data keys as numbered for vendor channels. */
public enum GameKey {
    STRATEGY_CHECK(0), SCENE(4), FPS(5), FPS_TARGET(6), MODEL_LEVEL(7), SPA_CPU_LEVEL(8), SPA_GPU_LEVEL(9),
    HD_MODEL(10), USERS_COUNT(11), NET_LATENCY(12), SERVER_IP(13), SHADOW(14), THREAD_TID(15), ANTIALIASING(24),
    SPA_TARGET_FPS(25), SCENE_IMPORTANCE(26), MAIN_VERCODE(27), SUB_VERCODE(28), BROADCAST_TYPE(29);

    private final int key;

    GameKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
