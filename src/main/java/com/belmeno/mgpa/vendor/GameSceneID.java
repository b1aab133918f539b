package com.belmeno.mgpa.vendor;

/** Game scene ids as vendors group them; DEFAULT for any other id. */
public enum GameSceneID {
    DEFAULT("0"), MAIN_UI("2"), SCENE_LOAD("3"), PLAYING("6");

    private final String id;

    GameSceneID(String id) {
        this.id = id;
    }

    public static GameSceneID getSceneById(String id) {
        for (GameSceneID s : values()) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return DEFAULT;
    }
}
