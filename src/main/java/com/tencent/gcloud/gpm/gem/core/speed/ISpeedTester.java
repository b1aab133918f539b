/*
 * Measures the delay to an address over count probes within timeout ms; -1 when none answers.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

import java.net.InetAddress;

interface ISpeedTester {
    short getDelay(InetAddress inetAddress, int count, int timeout);

    void setOnDelayListener(IOnGetDelayListener listener);
}
