package com.belmeno.tgpatask;

/**
 * The game's callback: receives signal-pipe commands and local task results as JSON text and
 * answers with an int code. TransceiverTool builds a proxy of it by reflection, so it must stay an
 * interface with this single method.
 */
public interface VmpCallback {
    int notifySystemInfo(String info);
}
