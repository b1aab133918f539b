/*
 * Extends the standard message codec so an InitConfig travels as a tag byte of 128 followed by an
 * ordinary map of its five fields. Writing flattens the object into a HashMap and lets the base
 * codec encode that map. Reading decodes the map and copies each key back into a new InitConfig,
 * so the key names must match on both sides.
 */
package app.messages;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class InitConfigCodec extends StandardMessageCodec {
    public static final InitConfigCodec INSTANCE = new InitConfigCodec();

    @Override
    public final Object readValueOfType(byte type, ByteBuffer buffer) {
        switch (type) {
            // (byte)128 is -128, the same byte that write(128) emits, because only the low eight
            // bits are written.
            case (byte)128: {
                Map<String, Object> map = (Map<String, Object>)readValue(buffer);
                InitConfig config = new InitConfig();
                config.deviceId = (String)map.get("deviceId");
                config.appVersion = (String)map.get("appVersion");
                config.customServerUrl = (String)map.get("customServerUrl");
                config.isDebugPackage = (Boolean)map.get("isDebugPackage");
                config.customParams = (Map<String, Object>)map.get("customParams");
                return config;
            }
            default: return super.readValueOfType(type, buffer);
        }
    }
    @Override
    public final void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value instanceof InitConfig) {
            stream.write(128);
            InitConfig config = (InitConfig)value;
            HashMap<String, Object> map = new HashMap<>();
            map.put("deviceId", config.deviceId);
            map.put("appVersion", config.appVersion);
            map.put("customServerUrl", config.customServerUrl);
            map.put("isDebugPackage", config.isDebugPackage);
            map.put("customParams", config.customParams);
            // The map is not an InitConfig, so this recursive call falls through to the base
            // codec's map encoding.
            writeValue(stream, map);
        } else {
            super.writeValue(stream, value);
        }
    }
}
