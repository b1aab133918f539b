/*
 * Base of the key objects: their parameters (i) and the key id they must carry, or null (h).
 */
package com.bumptech.glide;

import primitives.Parameters;

public abstract class c_2 {
    public abstract Parameters i();

    public abstract Integer h();

    /** One column of a content URI's row (a document's display name or MIME type), or null. */
    public static String q(android.content.Context context, android.net.Uri uri, String column) {
        try (android.database.Cursor c = context.getContentResolver().query(uri, new String[] {column}, null, null, null)) {
            return c != null && c.moveToFirst() && !c.isNull(0) ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
