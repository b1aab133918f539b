/*
 * Callback that receives an integer state code and a descriptive string whenever a state changes.
 */
package com.belmeno.mgpa.gradish;

public interface StateListener {
    void onStateChanged(int state, String info);
}
