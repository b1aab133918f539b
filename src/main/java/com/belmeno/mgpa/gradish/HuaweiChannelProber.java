package com.belmeno.mgpa.gradish;

/** The huawei game center's pre-download provider, asked the same way as the cloud-given channels. */
public final class HuaweiChannelProber extends CommonFileMover {
    public HuaweiChannelProber() {
        super("huawei", "content://com.huawei.gamebox.preload/", "content://com.huawei.gamebox.preload/game_source?query=support",
                "content://com.huawei.gamebox.preload/game_source?query=list", "content://com.huawei.gamebox.preload/game_source");
    }
}
