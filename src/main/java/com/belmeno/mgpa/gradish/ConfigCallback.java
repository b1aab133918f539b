package com.belmeno.mgpa.gradish;

/** Receives a cloud config answer; returns whether it was used. */
public interface ConfigCallback {
    boolean onResult(ResultCode result, String data);
}
