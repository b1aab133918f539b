/*
 * Extends the standard message codec with three tagged types, each sent as its tag followed by a
 * map: 128 for CodeMessage, 129 for Response and 130 for ResourceInfo. A Response's nested
 * resource and error are written as plain, untagged maps inside its own map, so the reader
 * rebuilds them with fromMap rather than by tag. Tags and key names must match the peer's codec
 * exactly.
 */
package app.messages;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class ResponseCodec extends StandardMessageCodec {
    public static final ResponseCodec INSTANCE = new ResponseCodec();

    @Override
    public final Object readValueOfType(byte type, ByteBuffer buffer) {
        switch (type) {
            case (byte)128:
                return CodeMessage.fromMap((Map<String, Object>)readValue(buffer));
            case (byte)129: {
                Map<String, Object> map = (Map<String, Object>)readValue(buffer);
                Response response = new Response();
                response.isSuccess = (Boolean)map.get("isSuccess");
                Object resModel = map.get("resModel");
                // Nested values arrive as plain maps, not as tagged objects, and a missing or null
                // resModel stays null instead of being passed to fromMap.
                response.resModel = resModel == null ? null : ResourceInfo.fromMap((Map)resModel);
                Object error = map.get("error");
                response.error = error != null ? CodeMessage.fromMap((Map)error) : null;
                return response;
            }
            case (byte)130:
                return ResourceInfo.fromMap((Map<String, Object>)readValue(buffer));
            default: return super.readValueOfType(type, buffer);
        }
    }
    @Override
    public final void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value instanceof CodeMessage) {
            stream.write(128);
            CodeMessage codeMessage = (CodeMessage)value;
            HashMap<String, Object> map = new HashMap<>();
            map.put("code", codeMessage.code);
            map.put("msg", codeMessage.msg);
            writeValue(stream, map);
        } else if (value instanceof Response) {
            stream.write(129);
            Response response = (Response)value;
            HashMap<String, Object> map = new HashMap<>();
            map.put("isSuccess", response.isSuccess);
            ResourceInfo resModel = response.resModel;
            // errorMap stays null when there is no error, so the key is still written, with a null
            // value, and the reader sees null.
            HashMap<String, Object> errorMap = null;
            map.put("resModel", resModel == null ? null : resModel.toMap());
            CodeMessage error = response.error;
            if (error != null) {
                errorMap = new HashMap<>();
                errorMap.put("code", error.code);
                errorMap.put("msg", error.msg);
            }
            map.put("error", errorMap);
            writeValue(stream, map);
        } else if (value instanceof ResourceInfo) {
            stream.write(130);
            // A top-level ResourceInfo reuses toMap, which matches the fromMap call in case 130.
            writeValue(stream, ((ResourceInfo)value).toMap());
        } else {
            super.writeValue(stream, value);
        }
    }
}
