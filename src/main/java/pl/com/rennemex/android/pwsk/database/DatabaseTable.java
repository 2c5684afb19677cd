/*
 * Contract for a record that writes itself to an SQLite database, where insert and update take a
 * flag that asks for synchronization.
 */
package pl.com.rennemex.android.pwsk.database;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseTable {

    long insert(SQLiteDatabase db, boolean synchronize);
    int delete(SQLiteDatabase db);
    int update(SQLiteDatabase db, boolean synchronize);
    long insertIfNotExists(SQLiteDatabase db, boolean synchronize);
    void refreshRecord(SQLiteDatabase db);
    long sync(SQLiteDatabase db);

}
