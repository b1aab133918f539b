package config;

import java.util.concurrent.atomic.AtomicBoolean;

/** Keyset parsing flags. */
public final class ParsingConfig {
    public static final ParsingConfig global = new ParsingConfig();
    /** When set, keysets with duplicate ids, no primary or unparsable keys are rejected. */
    public final AtomicBoolean validateKeysetsOnParsing = new AtomicBoolean(false);
}
