package com.belmeno.mgpa.reflectinterface;

public interface IDeviceTokenOS {
    String getBrand();

    String getManufacturer();
}
