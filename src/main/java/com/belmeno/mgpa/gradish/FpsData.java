package com.belmeno.mgpa.gradish;

/** One batch of FPS samples: "index|fps@time,fps@time,...". */
public final class FpsData {
    private int size;
    public String content;

    public FpsData(int index) {
        content = index + "|";
    }

    public int size() {
        return size;
    }

    public void add(String fps, String timeStamp) {
        content += (size++ == 0 ? "" : ",") + fps + "@" + timeStamp;
    }
}
