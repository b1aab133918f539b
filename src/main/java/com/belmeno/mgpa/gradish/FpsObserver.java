/*
 * Reacts only to float events with the FPS key, telling FpsMonitor that a report arrived without
 * reading the values; string and map events are ignored.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.constant.KogKey;

import java.util.HashMap;

public class FpsObserver implements DataEventListener {

    @Override
    public void onStringData(int key, String value) {

    }

    @Override
    public void onFloatData(int key, float[] value) {
        if (key == KogKey.FPS.getKey()) {
            FpsMonitor.getInstance().onFpsReported();
        }
    }

    @Override
    public void onMapData(HashMap value) {

    }
}
