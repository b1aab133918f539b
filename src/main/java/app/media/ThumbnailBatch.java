/*
 * Holds a list of items together with the cursor source, ArrayPool and ContentResolver used to
 * process them. The constructor only stores the four references and does not validate them.
 */
package app.media;

import android.content.ContentResolver;

import java.util.ArrayList;

import app.rtsp.dispatch.ArrayPool;

public final class ThumbnailBatch {
    public final CursorSource source;
    public final ArrayPool dispatcher;
    public final ContentResolver resolver;
    public final ArrayList items;

    public ThumbnailBatch(ArrayList list, CursorSource cursorSource, ArrayPool arrayPool, ContentResolver contentResolver) {
        this.source = cursorSource;
        this.dispatcher = arrayPool;
        this.resolver = contentResolver;
        this.items = list;
    }
}
