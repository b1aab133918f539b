package com.belmeno.mgpa.gradish;

/** The oppo game center's pre-download provider, asked the same way as the cloud-given channels. */
public final class OppoChannelProber extends CommonFileMover {
    public OppoChannelProber() {
        super("oppo", "content://com.nearme.gamecenter.preload/", "content://com.nearme.gamecenter.preload/game_source?query=support",
                "content://com.nearme.gamecenter.preload/game_source?query=list", "content://com.nearme.gamecenter.preload/game_source");
    }
}
