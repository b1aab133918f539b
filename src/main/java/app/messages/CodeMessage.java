/*
 * Holds a numeric code and message pair, and builds one from a map decoded off the message
 * channel.
 */
package app.messages;

import java.util.Map;

public final class CodeMessage {
    public Long code;
    public String msg;

    public static CodeMessage fromMap(Map map) {
        CodeMessage result = new CodeMessage();
        Object value = map.get("code");
        // Integer values are widened, so a code of 5 decoded as Integer is stored as 5L; a
        // non-null value of any other non-Long type throws ClassCastException.
        result.code = value == null ? null : (value instanceof Integer ? ((Integer)(int)value).longValue() : (long)value);
        result.msg = (String)map.get("msg");
        return result;
    }
}
