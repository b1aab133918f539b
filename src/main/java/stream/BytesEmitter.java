/*
 * Streams recorded bytes to Dart while a sink is attached.
 */
package stream;

import io.flutter.plugin.common.EventChannel;

public final class BytesEmitter {
    public EventChannel.EventSink sink;
}
