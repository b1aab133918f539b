package proto;

import com.google.crypto.tink.shaded.protobuf.t;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Keyset message: primary key id and the keys. */
public final class KeysetMessage {
    private int primaryKeyId;
    private final ArrayList<KeysetKey> keys = new ArrayList<>();

    public static t newBuilder() {
        return new t(new KeysetMessage(), m -> {
            KeysetMessage o = (KeysetMessage) m, c = new KeysetMessage();
            c.primaryKeyId = o.primaryKeyId;
            c.keys.addAll(o.keys);
            return c;
        });
    }

    public static void addKey(KeysetMessage m, KeysetKey key) {
        m.keys.add(key);
    }

    public static void setPrimaryKeyId(KeysetMessage m, int id) {
        m.primaryKeyId = id;
    }

    public int getPrimaryKeyId() {
        return primaryKeyId;
    }

    public List<KeysetKey> getKeyList() {
        return Collections.unmodifiableList(keys);
    }

    public int getKeyCount() {
        return keys.size();
    }

    public KeysetKey getKey(int i) {
        return keys.get(i);
    }
}
