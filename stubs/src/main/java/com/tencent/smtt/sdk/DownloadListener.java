/* Stand-in for the X5 SDK's DownloadListener: the project's d_2 under its public name. */
package com.tencent.smtt.sdk;

public interface DownloadListener extends d_2 {
}
