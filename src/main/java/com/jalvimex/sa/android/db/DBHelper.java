/*
 * Writes any Serializable object as Java-serialized bytes into one row of a records table, keyed
 * by key and username, and reads it back the same way. Every call opens the database file, creates
 * the table if it is missing and closes the file again, so calls share no connection.
 */
package com.jalvimex.sa.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores serialized objects by key and username in a SQLite database in the temporary folder,
 * which Android sets to the app's cache folder.
 */
public class DBHelper {

    private static SQLiteDatabase open() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                new File(System.getProperty("java.io.tmpdir"), "records.db"), null);
        // The composite primary key lets each key and username pair hold at most one row.
        db.execSQL("CREATE TABLE IF NOT EXISTS records (record_key TEXT, username TEXT, data BLOB,"
                + " PRIMARY KEY (record_key, username))");
        return db;
    }

    /**
     * Serializes before touching the database, so an object that cannot be serialized throws an
     * IOException and nothing is written.
     */
    public static void convertToBytes(Object object, String key, String username) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        ContentValues values = new ContentValues();
        values.put("record_key", key);
        values.put("username", username);
        values.put("data", bytes.toByteArray());
        SQLiteDatabase db = open();
        try {
            // With CONFLICT_REPLACE, a second write for the same key and username deletes the old
            // row and inserts the new one instead of failing on the primary key.
            db.insertWithOnConflict("records", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            // The database is closed in finally, so a failing insert does not leave the file open.
            db.close();
        }
    }

    /**
     * Returns null when nothing is stored under that key and username.
     */
    public static Object convertFromBytes(String key, String username) throws IOException, ClassNotFoundException {
        SQLiteDatabase db = open();
        // Uses bound arguments, so key and username are matched exactly as given, with no quoting
        // needed.
        Cursor cursor = db.rawQuery("SELECT data FROM records WHERE record_key = ? AND username = ?",
                new String[] { key, username });
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Reading needs the stored classes on the classpath with a matching serialVersionUID,
            // or it throws. The cursor and the database are closed in finally either way.
            return new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0))).readObject();
        } finally {
            cursor.close();
            db.close();
        }
    }
}
