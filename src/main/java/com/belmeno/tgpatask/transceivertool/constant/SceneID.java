package com.belmeno.tgpatask.transceivertool.constant;

/** Scene the SDK was started from; sent with task queries and the init report. */
public enum SceneID {
    START("start"), MAIN_UI("main_ui");

    private final String sceneID;

    SceneID(String sceneID) {
        this.sceneID = sceneID;
    }

    public String getSceneID() {
        return sceneID;
    }
}
