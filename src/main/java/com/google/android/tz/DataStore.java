/*
 * SQLiteOpenHelper creates both tables on the first database open. Writers serialize each object
 * to a blob. Readers deserialize the blob and cast it to the Class asked for. saveAll wraps many
 * updates in one transaction.
 */
package com.google.android.tz;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite store. Entities live in one table, keyed by their class name (the table name)
 * and uuid, in insertion order; single values live in another, keyed by name. Objects are kept
 * with Java serialization.
 */
public class DataStore extends SQLiteOpenHelper {
    /**
     * On a class-and-uuid clash only the data changes, so the row keeps its id and its place in
     * getAll's order. INSERT OR REPLACE would delete the row and give it a new id.
     */
    private static final String UPSERT = "INSERT INTO entities (tableName, uuid, data) VALUES (?, ?, ?)"
            + " ON CONFLICT (tableName, uuid) DO UPDATE SET data = excluded.data";

    private DataStore(Context context) {
        // Version 1 with an empty onUpgrade, so raising this number alone leaves the existing
        // tables unchanged.
        super(context, "datastore.db", null, 1);
    }

    public static DataStore of(Context context) {
        // The application context keeps a store made from an activity from holding that activity.
        return new DataStore(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE pair is the conflict target UPSERT names, and the AUTOINCREMENT id gives the
        // insertion order getAll sorts by.
        db.execSQL("CREATE TABLE entities (id INTEGER PRIMARY KEY AUTOINCREMENT, tableName TEXT NOT NULL,"
                + " uuid TEXT NOT NULL, data BLOB NOT NULL, UNIQUE (tableName, uuid))");
        db.execSQL("CREATE TABLE keyValues (name TEXT PRIMARY KEY, data BLOB NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns null when nothing of that class is stored.
     */
    public <T> ArrayList<T> getAll(Class<T> clazz) {
        ArrayList<T> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT data FROM entities WHERE tableName = ? ORDER BY id", new String[]{clazz.getName()})) {
            while (cursor.moveToNext()) {
                items.add(clazz.cast(fromBytes(cursor.getBlob(0))));
            }
        }
        // An empty result becomes null, so callers test for null rather than isEmpty.
        return items.isEmpty() ? null : items;
    }

    public <T extends DataEntity> void saveAll(List<T> items) {
        SQLiteDatabase db = getWritableDatabase();
        // If any update throws, endTransaction runs without setTransactionSuccessful and rolls
        // back every item.
        db.beginTransaction();
        try {
            for (T item : items) {
                // update reopens through getWritableDatabase, which returns this same open
                // database, so its write joins the transaction.
                update(item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The key is the exact runtime class name: a Quote saved by update is found by
     * get(Quote.class, uuid) but not by get(DataEntity.class, uuid). Returns null when no row
     * matches.
     */
    public <T> T get(Class<T> clazz, String uuid) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT data FROM entities WHERE tableName = ? AND uuid = ?", new String[]{clazz.getName(), uuid})) {
            return cursor.moveToFirst() ? clazz.cast(fromBytes(cursor.getBlob(0))) : null;
        }
    }

    /**
     * Replaces the stored copy with the same uuid in place, or adds the entity when none is stored.
     */
    public void update(DataEntity entity) {
        // The key comes from the entity's runtime class, not from a type the caller names.
        getWritableDatabase().execSQL(UPSERT, new Object[]{entity.getClass().getName(), entity.getUuid(), toBytes(entity)});
    }

    /**
     * tableName must be the full class name as stored, such as Quote.class.getName(); a bare
     * "Quote" matches nothing.
     */
    public void deleteById(String uuid, String tableName) {
        getWritableDatabase().delete("entities", "tableName = ? AND uuid = ?", new String[]{tableName, uuid});
    }

    /**
     * Deletes every row of that class. AUTOINCREMENT never reuses their ids, so rows added later
     * still sort last.
     */
    public void truncate(String tableName) {
        getWritableDatabase().delete("entities", "tableName = ?", new String[]{tableName});
    }

    public void put(String key, Object value) {
        // A List is copied into an ArrayList, which is Serializable, because not every List is.
        // load then gives back an ArrayList for that key.
        Object stored = value instanceof List ? new ArrayList<>((List<?>) value) : value;
        // Any earlier value under the same name is overwritten.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO keyValues (name, data) VALUES (?, ?)",
                new Object[]{key, toBytes(stored)});
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public <T> T load(String key, Class<T> clazz) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT data FROM keyValues WHERE name = ?", new String[]{key})) {
            return cursor.moveToFirst() ? clazz.cast(fromBytes(cursor.getBlob(0))) : null;
        }
    }

    public void remove(String key) {
        getWritableDatabase().delete("keyValues", "name = ?", new String[]{key});
    }

    private static byte[] toBytes(Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // A non-Serializable value fails this cast with ClassCastException. A non-serializable
            // element inside fails as NotSerializableException, which is rethrown as
            // IllegalStateException.
            out.writeObject((Serializable) value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The bytes are read only after the try closes the stream, so everything written has been
        // flushed.
        return bytes.toByteArray();
    }

    private static Object fromBytes(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Unreadable or unknown-class blobs surface as IllegalStateException, not as a null
            // result.
            throw new IllegalStateException(e);
        }
    }
}
