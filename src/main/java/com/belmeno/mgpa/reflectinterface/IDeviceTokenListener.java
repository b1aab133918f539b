package com.belmeno.mgpa.reflectinterface;

/** The device-id module's OAID answer: its result object (with a code field) and the OAID. */
public interface IDeviceTokenListener {
    void onComplete(Object result, String oaid);
}
