/*
 * Logs the APK path and id, then returns SpaCallback.readChannelInfo's result for that file
 * unchanged.
 */
package com.belmeno.mgpa.gradish;

import java.io.File;

public abstract class ApkChannelReader {
    public ApkChannelReader() {
        super();
    }

    public static String readChannel(File file, int id) {
        TimzLog.log("try to read channel info from apk : " + file.getAbsolutePath() + " , id: " + id);
        return SpaCallback.readChannelInfo(file, id);
    }
}
