/*
 * Reads and writes Preferences (t0.b_2): count, then per entry key, type byte and value.
 */
package t0;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import common.ParserException;

public final class g_2 {
    public static final g_2 a = new g_2();

    private g_2() {
    }

    /** An empty stream gives empty preferences; a truncated or unknown entry throws. */
    public b_2 a(InputStream input) throws IOException {
        b_2 prefs = new b_2(false);
        DataInputStream in = new DataInputStream(input);
        int count;
        try {
            count = in.readInt();
        } catch (EOFException e) {
            prefs.freeze();
            return prefs;
        }
        try {
            for (int i = 0; i < count; i++) {
                String key = in.readUTF();
                int type = in.readByte();
                Object value;
                switch (type) {
                    case 0: value = in.readUTF(); break;
                    case 1: value = in.readInt(); break;
                    case 2: value = in.readLong(); break;
                    case 3: value = in.readBoolean(); break;
                    case 4: value = in.readFloat(); break;
                    case 5: value = in.readDouble(); break;
                    default: throw ParserException.create(null, "Unknown preference type " + type);
                }
                prefs.set(key, value);
            }
        } catch (EOFException e) {
            throw ParserException.create(e, "Unable to parse preferences file.");
        }
        prefs.freeze();
        return prefs;
    }

    public void b(b_2 prefs, OutputStream output) throws IOException {
        DataOutputStream out = new DataOutputStream(output);
        Map<String, Object> values = prefs.asMap();
        out.writeInt(values.size());
        for (Map.Entry<String, Object> e : values.entrySet()) {
            out.writeUTF(e.getKey());
            Object v = e.getValue();
            if (v instanceof String) { out.writeByte(0); out.writeUTF((String) v); }
            else if (v instanceof Integer) { out.writeByte(1); out.writeInt((Integer) v); }
            else if (v instanceof Long) { out.writeByte(2); out.writeLong((Long) v); }
            else if (v instanceof Boolean) { out.writeByte(3); out.writeBoolean((Boolean) v); }
            else if (v instanceof Float) { out.writeByte(4); out.writeFloat((Float) v); }
            else if (v instanceof Double) { out.writeByte(5); out.writeDouble((Double) v); }
            else { throw new IllegalStateException("PreferencesSerializer does not support type: " + v); }
        }
        out.flush();
    }
}
