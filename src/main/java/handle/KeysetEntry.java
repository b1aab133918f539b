package handle;

import proto.KeyState;

/** One key of a keyset handle: the key, its status and id, whether it is primary, whether parsing failed. */
public final class KeysetEntry {
    private final com.bumptech.glide.c_2 key;
    public final KeyState status;
    public final EntryStatus keyStatus;
    public final int id;
    public final boolean isPrimary;
    public final boolean keyParsingFailed;

    public KeysetEntry(com.bumptech.glide.c_2 key, KeyState status, int id, boolean isPrimary, boolean keyParsingFailed) {
        this.key = key;
        this.status = status;
        this.keyStatus = status == KeyState.ENABLED ? EntryStatus.ENABLED
                : status == KeyState.DISABLED ? EntryStatus.DISABLED : status == KeyState.DESTROYED ? EntryStatus.DESTROYED : null;
        this.id = id;
        this.isPrimary = isPrimary;
        this.keyParsingFailed = keyParsingFailed;
    }

    public com.bumptech.glide.c_2 getKey() {
        return key;
    }
}
