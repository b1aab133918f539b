package com.belmeno.tgpatask.transceivertool.json;

import java.util.ArrayList;

/** Parameters of the detection API, made with the Builder. */
public class NetworkInfoParam {
    private int count = 10;
    private int size = 32;
    private int sotimeout = 200;
    private int waittime = 5000;
    private int duration = 1000;
    private String localSessionId = "";
    private ArrayList<String> ips = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public int getSize() {
        return size;
    }

    public int getSotimeout() {
        return sotimeout;
    }

    public int getWaittime() {
        return waittime;
    }

    public int getDuration() {
        return duration;
    }

    public String getLocalSessionId() {
        return localSessionId;
    }

    public ArrayList<String> getIps() {
        return ips;
    }

    public static class Builder {
        private final NetworkInfoParam p = new NetworkInfoParam();

        public Builder count(int v) {
            p.count = v;
            return this;
        }

        public Builder size(int v) {
            p.size = v;
            return this;
        }

        public Builder sotimeout(int v) {
            p.sotimeout = v;
            return this;
        }

        public Builder waittime(int v) {
            p.waittime = v;
            return this;
        }

        public Builder duration(int v) {
            p.duration = v;
            return this;
        }

        public Builder localSessionId(String v) {
            p.localSessionId = v;
            return this;
        }

        public Builder ips(ArrayList<String> v) {
            p.ips = v == null ? new ArrayList<String>() : v;
            return this;
        }

        public NetworkInfoParam build() {
            return p;
        }
    }
}
