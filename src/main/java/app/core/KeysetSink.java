package app.core;

/** Where a keyset is written (the preferences keyset writer role). */
public interface KeysetSink {
}
