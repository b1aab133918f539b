/*
 * Told each delay a speed tester measures (ms, -1 for no answer).
 */
package com.tencent.gcloud.gpm.gem.core.speed;

interface IOnGetDelayListener {
    void onGetDelay(short delay);
}
