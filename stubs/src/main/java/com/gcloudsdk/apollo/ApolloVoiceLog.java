// Stand-in for the GVoice SDK's log front (com.gcloudsdk.apollo.ApolloVoiceLog): logs to logcat.
package com.gcloudsdk.apollo;

import android.util.Log;

public final class ApolloVoiceLog {
    private ApolloVoiceLog() {}

    public static void LogI(String msg) {
        Log.i("ApolloVoice", String.valueOf(msg));
    }
}
