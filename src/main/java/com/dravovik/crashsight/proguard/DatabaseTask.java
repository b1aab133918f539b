/*
 * A thread that performs one DatabaseHelper operation, chosen by opType, and passes the callback
 * through to it. Callers fill in the public fields the operation needs, such as table, selection,
 * rowId, name and data, and then start the thread.
 */
package com.dravovik.crashsight.proguard;

import android.database.Cursor;

public final class DatabaseTask extends Thread {
    public final QueryCallback callback;
    public final DatabaseHelper database;
    public final int opType;
    /**
     * All public request fields are read on the new thread, so they must be set before start is
     * called.
     */
    public String table;

    public String name;

    public DatabaseTask(DatabaseHelper databaseHelper, int typeId, QueryCallback callback) {
        this.database = databaseHelper;
        this.opType = typeId;
        this.callback = callback;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        Cursor cursor;
        int type = this.opType;
        QueryCallback callback = this.callback;
        DatabaseHelper helper = this.database;
        switch (type) {
            case 1:
                DatabaseHelper.insert(helper, this.table, null, callback);
                return;
            case 2:
                DatabaseHelper.delete(helper, this.table, this.selection, this.selectionArgs, callback);
                return;
            case 3:
                // The cursor is closed right away, so any query result reaches the caller only
                // through the callback.
                cursor = DatabaseHelper.query(helper, false, this.table, this.columns, this.selection, this.selectionArgs, null, null, null, null, callback);
                if (cursor != null) {
                    cursor.close();
                    return;
                }
                return;
            case 4:
                DatabaseHelper.saveData(helper, this.rowId, this.name, this.data, callback);
                return;
            case 5:
                DatabaseHelper.clearData(helper, this.rowId, callback);
                return;
            case 6:
                DatabaseHelper.deleteData(helper, this.rowId, this.name, callback);
                return;
            case 7:
                DatabaseHelper.update(helper, this.table, null, null, null, callback);
                return;
            // Unknown operation types do nothing.
            default:
                return;
        }
    }

    public String[] columns;
    public int rowId;
    public String selection;
    public String[] selectionArgs;
    public byte[] data;
}
