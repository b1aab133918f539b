/*
 * Base of the game-data processor: string data (and each numeric entry of a map) goes to
 * dealData, float arrays to dealFpsData; scene changes can be observed by subclasses.
 */
package com.belmeno.mgpa.gradish;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public abstract class PxMetaVm implements DataEventListener {
    private final long startTime = SystemClock.elapsedRealtime();

    public abstract void dealData(int key, String value);

    public abstract void dealFpsData(int key, float[] value);

    protected void onSceneChanged(String scene) {
    }

    /** Seconds since this processor was created. */
    protected float getTimeStamp(float[] value) {
        return (SystemClock.elapsedRealtime() - startTime) / 1000f;
    }

    @Override
    public void onStringData(int key, String value) {
        dealData(key, value);
    }

    @Override
    public void onFloatData(int key, float[] value) {
        dealFpsData(key, value);
    }

    @Override
    public void onMapData(HashMap map) {
        for (Object o : map.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            try {
                dealData(Integer.parseInt(String.valueOf(e.getKey())), String.valueOf(e.getValue()));
            } catch (NumberFormatException ignored) {
                // only numeric keys are game data
            }
        }
    }
}
