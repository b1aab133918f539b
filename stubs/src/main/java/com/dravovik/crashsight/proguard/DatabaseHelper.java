/*
 * Stand-in for the CrashSight SDK's database: a SQLite file with the caller's tables plus t_pf,
 * which keeps named blobs per row id. Each operation reports its outcome to the callback (may be
 * null): row id or -1, row count, cursor row count, or success.
 */
package com.dravovik.crashsight.proguard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS t_pf (_id INTEGER, _tp TEXT, _dt BLOB, PRIMARY KEY(_id, _tp))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static void done(QueryCallback callback, Object result) {
        if (callback != null) callback.onResult(result);
    }

    public static long insert(DatabaseHelper helper, String table, ContentValues values, QueryCallback callback) {
        long id = helper.getWritableDatabase().insert(table, null, values);
        done(callback, id);
        return id;
    }

    public static int delete(DatabaseHelper helper, String table, String where, String[] args, QueryCallback callback) {
        int n = helper.getWritableDatabase().delete(table, where, args);
        done(callback, n);
        return n;
    }

    public static int update(DatabaseHelper helper, String table, ContentValues values, String where, String[] args,
            QueryCallback callback) {
        int n = values == null || values.size() == 0 ? 0 : helper.getWritableDatabase().update(table, values, where, args);
        done(callback, n);
        return n;
    }

    public static Cursor query(DatabaseHelper helper, boolean distinct, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit, QueryCallback callback) {
        Cursor cursor = helper.getReadableDatabase().query(distinct, table, columns, selection, selectionArgs, groupBy,
                having, orderBy, limit);
        done(callback, cursor.getCount());
        return cursor;
    }

    public static boolean saveData(DatabaseHelper helper, int rowId, String name, byte[] data, QueryCallback callback) {
        ContentValues values = new ContentValues();
        values.put("_id", rowId);
        values.put("_tp", name);
        values.put("_dt", data);
        boolean ok = helper.getWritableDatabase().replace("t_pf", null, values) >= 0;
        done(callback, ok);
        return ok;
    }

    public static boolean clearData(DatabaseHelper helper, int rowId, QueryCallback callback) {
        boolean ok = helper.getWritableDatabase().delete("t_pf", "_id = ?", new String[]{String.valueOf(rowId)}) > 0;
        done(callback, ok);
        return ok;
    }

    public static boolean deleteData(DatabaseHelper helper, int rowId, String name, QueryCallback callback) {
        boolean ok = helper.getWritableDatabase().delete("t_pf", "_id = ? AND _tp = ?",
                new String[]{String.valueOf(rowId), name}) > 0;
        done(callback, ok);
        return ok;
    }
}
