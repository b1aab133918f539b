/*
 * Finds the stored thumbnail of one media item through a ContentResolver. openCursor takes the
 * item's Uri and uses its last path segment as the image or video id. It queries the matching
 * thumbnail table and returns a cursor with only the DATA column. mediaKind is fixed at
 * construction, so each instance always queries the same table.
 */
package app.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class ThumbnailCursorSource implements CursorSource {
    public static final String[] imageProjection = {MediaStore.Images.Thumbnails.DATA};
    public static final String[] videoProjection = {MediaStore.Video.Thumbnails.DATA};
    public final int mediaKind;
    public final ContentResolver resolver;

    public ThumbnailCursorSource(ContentResolver contentResolver, int kind) {
        this.mediaKind = kind;
        this.resolver = contentResolver;
    }

    @Override
    public final Cursor openCursor(Uri uri) {
        // 0 queries image thumbnails, any other kind queries video thumbnails
        switch (this.mediaKind) {
            case 0:
                // For a Uri ending in /42, the selection argument becomes "42". The null sort
                // order leaves row order to the provider.
                return this.resolver.query(
                        MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                        imageProjection,
                        "kind = 1 AND image_id = ?",
                        new String[]{uri.getLastPathSegment()},
                        null);
            // Every nonzero mediaKind falls through to the video table, including values other
            // than 1.
            default:
                return this.resolver.query(
                        MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        videoProjection,
                        "kind = 1 AND video_id = ?",
                        new String[]{uri.getLastPathSegment()},
                        null);
        }
    }
}
