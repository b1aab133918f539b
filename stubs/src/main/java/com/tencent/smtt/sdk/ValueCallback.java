/* Stand-in for the X5 SDK's ValueCallback: receives one value (the project's e0_2 is one). */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
