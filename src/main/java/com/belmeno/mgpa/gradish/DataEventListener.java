package com.belmeno.mgpa.gradish;

import java.util.HashMap;

/** Receives the game data passing through CallbackDispatcher. */
public interface DataEventListener {
    void onStringData(int key, String value);

    void onFloatData(int key, float[] value);

    void onMapData(HashMap map);
}
