package com.belmeno.mgpa.gradish;

/** A store channel that may hold a pre-downloaded copy of a game file. */
public interface ChannelProber {
    String getChannel();

    boolean isSupportPreDownload();

    /** The file's URI in this channel, or "none". */
    String probeFile(String md5, String fileName);
}
