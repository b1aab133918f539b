/*
 * Scene ids the game reports under KogKey.SCENE.
 */
package com.belmeno.mgpa.toolkit.constant;

public enum SceneID {
    START("1"), MAIN_UI("2"), SCENE_LOAD("3"), PLAYING("6");

    private final String sceneID;

    SceneID(String sceneID) {
        this.sceneID = sceneID;
    }

    public String getSceneID() {
        return sceneID;
    }
}
