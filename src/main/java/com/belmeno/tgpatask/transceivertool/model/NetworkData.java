package com.belmeno.tgpatask.transceivertool.model;

/** One UDP probe: whether an answer came, send and receive times (ms), round trip and answer text. */
public class NetworkData {
    public boolean mResult = false;
    public long mSendTime = 0;
    public long mRecvTime = 0;
    public int mRTT = -1;
    public String mRawContent = null;
}
