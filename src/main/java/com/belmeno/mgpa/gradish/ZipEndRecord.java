package com.belmeno.mgpa.gradish;

import java.nio.ByteBuffer;

/** A zip's end-of-central-directory record and where it starts in the file. */
public final class ZipEndRecord {
    public final ByteBuffer buffer;
    public final long offset;

    private ZipEndRecord(ByteBuffer buffer, long offset) {
        this.buffer = buffer;
        this.offset = offset;
    }

    public static ZipEndRecord parse(ByteBuffer buffer, long offset) {
        return new ZipEndRecord(buffer, offset);
    }
}
