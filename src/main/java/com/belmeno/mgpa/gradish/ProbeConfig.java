/*
 * What the pre-download channel probe looks for ("probe" object of the cloud config): files by
 * name and MD5, optionally limited to channels, and the content-provider URIs of extra channels.
 */
package com.belmeno.mgpa.gradish;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ProbeConfig {
    public static final class ChannelEntry {
        public final String channel;

        public ChannelEntry(String channel) {
            this.channel = channel;
        }
    }

    /** One probed file. */
    public static final class SceneTransformer {
        public final String fileName;
        public final String fileMd5;
        public final List<ChannelEntry> channels = new ArrayList<>();

        SceneTransformer(JSONObject json) {
            fileName = json.optString("name");
            fileMd5 = json.optString("md5");
            JSONArray chans = json.optJSONArray("channels");
            for (int i = 0; chans != null && i < chans.length(); i++) {
                channels.add(new ChannelEntry(chans.optString(i)));
            }
        }
    }

    public static final class PreDownloadConfig {
        public final String channel;
        public final String providerUri;
        public final String supportUri;
        public final String preDownloadUri;
        public final String deleteUri;

        PreDownloadConfig(JSONObject json) {
            channel = json.optString("channel");
            providerUri = json.optString("provider");
            supportUri = json.optString("support");
            preDownloadUri = json.optString("preDownload");
            deleteUri = json.optString("delete");
        }

        public boolean isValid() {
            return !channel.isEmpty() && !providerUri.isEmpty();
        }
    }

    public final HashMap<String, List<SceneTransformer>> multiChannelFiles = new HashMap<>();
    public final HashMap<String, SceneTransformer> singleChannelFiles = new HashMap<>();
    public final ArrayList<PreDownloadConfig> preDownloadConfigs = new ArrayList<>();

    public ProbeConfig(JSONObject json) {
        JSONArray single = json.optJSONArray("files");
        for (int i = 0; single != null && i < single.length(); i++) {
            SceneTransformer file = new SceneTransformer(single.optJSONObject(i));
            singleChannelFiles.put(file.fileMd5, file);
        }
        JSONObject groups = json.optJSONObject("groups");
        if (groups != null) {
            for (String group : iterable(groups)) {
                JSONArray files = groups.optJSONArray(group);
                List<SceneTransformer> list = new ArrayList<>();
                for (int i = 0; files != null && i < files.length(); i++) {
                    list.add(new SceneTransformer(files.optJSONObject(i)));
                }
                multiChannelFiles.put(group, list);
            }
        }
        JSONArray chans = json.optJSONArray("channels");
        for (int i = 0; chans != null && i < chans.length(); i++) {
            preDownloadConfigs.add(new PreDownloadConfig(chans.optJSONObject(i)));
        }
    }

    private static Iterable<String> iterable(JSONObject json) {
        return json::keys;
    }
}
