package com.belmeno.mgpa.reflectinterface;

public interface IDeviceTokenLog {
    void debug(String s);

    void error(String s);

    void print(String s);
}
