package com.belmeno.mgpa.input

/** Where a game-key monitor takes its key events from. */
enum class EventMonitorType {
    ACTIVITY, WINDOW_CALLBACK, VENDOR_BRIDGE
}
