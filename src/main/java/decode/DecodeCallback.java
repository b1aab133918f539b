package decode;

import android.graphics.Bitmap;

import java.io.IOException;

import pool.BitmapRecycler;

/** Hooks around a bitmap decode. */
public interface DecodeCallback {
    void rewind();

    void onDecodeComplete(Bitmap bitmap, BitmapRecycler pool) throws IOException;
}
