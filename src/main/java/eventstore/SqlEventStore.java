/*
 * Event store in an SQLite database with a transport_contexts table (backend_name, priority,
 * next_request_ms).
 */
package eventstore;

import android.database.sqlite.SQLiteDatabase;

public final class SqlEventStore implements EventStore {
    private final SQLiteDatabase database;

    public SqlEventStore(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
