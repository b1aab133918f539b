/*
 * Opens a cursor over the rows stored for one media Uri.
 */
package app.media;

import android.database.Cursor;
import android.net.Uri;

public interface CursorSource {
    Cursor openCursor(Uri uri);
}
