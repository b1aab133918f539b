/*
 * Stand-in for lifecycle-process's initializer provider: starts ProcessLifecycleOwner at app start.
 */
package androidx.lifecycle;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class ProcessLifecycleOwnerInitializer extends ContentProvider {
    @Override
    public boolean onCreate() {
        ProcessLifecycleOwner.init(getContext());
        return true;
    }

    public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }

    public String getType(Uri uri) { return null; }

    public Uri insert(Uri uri, ContentValues v) { return null; }

    public int delete(Uri uri, String s, String[] a) { return 0; }

    public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
