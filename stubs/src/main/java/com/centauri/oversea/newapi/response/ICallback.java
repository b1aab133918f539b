/* Stand-in for the Centauri SDK's init callback. */
package com.centauri.oversea.newapi.response;

public interface ICallback {
    void callback(int code);
}
