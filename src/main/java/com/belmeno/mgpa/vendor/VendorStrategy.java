package com.belmeno.mgpa.vendor;

/** A function a vendor said it supports. */
public final class VendorStrategy {
    public final String name;

    public VendorStrategy(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
