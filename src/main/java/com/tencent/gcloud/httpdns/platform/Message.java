/*
 * A message to the game engine: the receiving method's name and its string content.
 */
package com.tencent.gcloud.httpdns.platform;

public class Message {
    public String methodName;
    public String content;
    public boolean runOnPlatformSpecificThread;

    public Message(String methodName, String content, boolean runOnPlatformSpecificThread) {
        this.methodName = methodName;
        this.content = content;
        this.runOnPlatformSpecificThread = runOnPlatformSpecificThread;
    }
}
