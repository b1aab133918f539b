/*
 * Holds a scene's transformer type and name, plus a frequency signal and a thermal level that stay
 * 0 until their setters are called.
 */
package com.belmeno.mgpa.gradish;

public class SceneConfigHolder {
    ProbeConfig.SceneTransformer sceneType;
    String sceneName;
    int frequencySignal;
    int thermalLevel;

    public SceneConfigHolder(ProbeConfig.SceneTransformer type, String name) {
        sceneType = type;
        sceneName = name;
    }

    public String getSceneName(){
        return this.sceneName;
    }
    public ProbeConfig.SceneTransformer getSceneType(){
        return this.sceneType;
    }
    public int getFrequencySignal(){
        return this.frequencySignal;
    }
    public int getThermalLevel(){
        return this.thermalLevel;
    }
    public void setFrequencySignal(int fre){
        this.frequencySignal = fre;
    }
    public void setThermalLevel(int level){
        this.thermalLevel = level;
    }
}
