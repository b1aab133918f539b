/*
 * Holds the vendor channel id strings parsed from a cloud JSON array; VendorBridgeHelper turns
 * them into bridge types.
 */
package com.belmeno.mgpa.gradish;

import java.util.ArrayList;

import org.json.JSONArray;

public class ChannelControlConfig {
    private static final String vendorChannelControlKey = CloudConstants.APP_PREFIX + "_vendorChannelControl";

    private ArrayList channelIds = null;

    public ChannelControlConfig() {
    }

    public ArrayList getChannelIds() {
        return channelIds;
    }

    public boolean parseChannelIds(JSONArray channels) {
        // A null or empty array returns false and keeps the previous list, which is null if
        // nothing was ever parsed. Otherwise the list is replaced, with each element read through
        // optString.
        if (channels == null || channels.length() <= 0) {
            return false;
        }

        channelIds = new ArrayList();

        for (int i = 0; i < channels.length(); ++i) {
            channelIds.add(channels.optString(i));
        }

        return true;
    }
}
