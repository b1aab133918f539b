/*
 * Holds the supported function and scene lists and renders them as one line that always begins
 * "IsSupport: 1", with a null list printed as nothing; for example, funcs [A] and scenes null give
 * "IsSupport: 1, SupportFunc: [A], SupportScene: ".
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorStrategy;

import java.util.ArrayList;

public final class VendorSupportInfo {
    public ArrayList<Integer> scenes = null;
    public ArrayList<VendorStrategy> funcs = null;

    @Override
    public String toString() {
        String ret = "IsSupport: 1, SupportFunc: ";
        ret += funcs == null ? "" : funcs.toString();
        ret += ", SupportScene: ";
        ret += scenes == null ? "" : scenes.toString();
        return ret;
    }
}
