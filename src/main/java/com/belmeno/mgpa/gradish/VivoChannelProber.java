package com.belmeno.mgpa.gradish;

/** The vivo game center's pre-download provider, asked the same way as the cloud-given channels. */
public final class VivoChannelProber extends CommonFileMover {
    public VivoChannelProber() {
        super("vivo", "content://com.vivo.game.preload/", "content://com.vivo.game.preload/game_source?query=support",
                "content://com.vivo.game.preload/game_source?query=list", "content://com.vivo.game.preload/game_source");
    }
}
