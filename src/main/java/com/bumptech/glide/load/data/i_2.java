/*
 * Rewinder of an image source: a stream wrapped in a resettable buffer (b), or a file descriptor
 * that e() seeks back to the start.
 */
package com.bumptech.glide.load.data;

import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.IOException;
import java.io.InputStream;

import app.rtsp.dispatch.ArrayPool;
import imagestream.RewindableStream;

public final class i_2 {
    public final Object b;

    public i_2(InputStream stream, ArrayPool pool) {
        RewindableStream rewindable = new RewindableStream(stream, pool);
        rewindable.mark(5 * 1024 * 1024);
        b = rewindable;
    }

    public i_2(ParcelFileDescriptor descriptor) {
        b = descriptor;
    }

    /** The descriptor, positioned at its start. */
    public ParcelFileDescriptor e() throws IOException {
        ParcelFileDescriptor descriptor = (ParcelFileDescriptor) b;
        try {
            Os.lseek(descriptor.getFileDescriptor(), 0, OsConstants.SEEK_SET);
        } catch (ErrnoException ex) {
            throw new IOException(ex);
        }
        return descriptor;
    }
}
