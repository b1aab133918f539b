package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.model.DataRecorder;

/** Ends caching of game data once the vendor bridge is ready. */
public final class GameDataFlusher {
    public static void flush() {
        DataRecorder.mGameDataCacheMap = null;
    }
}
