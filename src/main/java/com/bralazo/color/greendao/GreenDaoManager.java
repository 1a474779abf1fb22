/*
 * Maps Record objects to rows of one SQLite table through a lazily created singleton. init must
 * run before any other call, since the DbHelper is created there. Reads go through query, which
 * sorts by modified_time and turns each row into a Record with fromCursor; writes turn a Record
 * into ContentValues with toValues. addOrUpdateRecord chooses between update and insert by the
 * record's id, falling back to a lookup by uuid.
 */
package com.bralazo.color.greendao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.reflect.TypeToken;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.util.GsonHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the colouring records in the "record" table of an SQLite database, one record per
 * picture uuid. The progress lists are stored as JSON text. Lists come back newest modified first.
 */
public class GreenDaoManager {

    private static final String TABLE = "record";

    private static GreenDaoManager instance;
    /**
     * Null until init; built on the application context so it does not hold on to an activity.
     */
    private DbHelper helper;

    /**
     * Synchronized so two threads calling it first at the same time still share one instance.
     */
    public static synchronized GreenDaoManager getInstance() {
        if (instance == null) {
            instance = new GreenDaoManager();
        }
        return instance;
    }

    public void init(Context context) {
        helper = new DbHelper(context.getApplicationContext());
    }

    public List<Record> getAllRecord() {
        return query(null, null);
    }

    /**
     * Records of pictures that were started: mode "progress" or "complete".
     */
    public List<Record> getAllProgressRecord() {
        // Rows whose game_mode is NULL or any other value are left out, since IN is never true for
        // NULL.
        return query("game_mode IN (?, ?)", new String[]{"progress", "complete"});
    }

    /**
     * The record of the picture with this uuid, or null.
     */
    public Record getRecord(String uuid) {
        // COLLATE NOCASE also matches uuids that differ only in letter case; with several matches
        // the most recently modified one is returned, because query sorts by modified_time DESC.
        List<Record> records = query("uuid = ? COLLATE NOCASE", new String[]{uuid});
        return records.isEmpty() ? null : records.get(0);
    }

    /**
     * Updates the stored record of the same id, or else of the same uuid; otherwise inserts it and
     * sets its new id.
     */
    public void addOrUpdateRecord(Record record) {
        // Example: a new Record for uuid "abc" with no id while row 12 already holds "abc" takes
        // id 12 and is updated, so the uuid keeps a single row.
        if (record.getId() == null) {
            Record old = getRecord(record.getUuid());
            if (old != null) {
                record.setId(old.getId());
            }
        }
        if (record.getId() != null) {
            updateRecord(record);
        } else {
            // insert returns -1 on failure, and the record then keeps a null id.
            long id = helper.getWritableDatabase().insert(TABLE, null, toValues(record));
            if (id != -1) {
                record.setId(id);
            }
        }
    }

    public void updateRecord(Record record) {
        // Matches by _id only; when no row has that id, nothing is written and nothing is
        // inserted.
        helper.getWritableDatabase().update(TABLE, toValues(record), "_id = ?", new String[]{String.valueOf(record.getId())});
    }

    public void delete(Record record) {
        helper.getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(record.getId())});
    }

    private List<Record> query(String selection, String[] selectionArgs) {
        List<Record> records = new ArrayList<>();
        // A null selection returns every row; rows with a NULL modified_time come last, as SQLite
        // sorts NULL below any number.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, selection, selectionArgs, null, null, "modified_time DESC");
        try {
            while (cursor.moveToNext()) {
                records.add(fromCursor(cursor));
            }
        } finally {
            // Closed in finally so the cursor is released even if fromCursor throws.
            cursor.close();
        }
        return records;
    }

    private static ContentValues toValues(Record record) {
        ContentValues values = new ContentValues();
        values.put("name", record.getName());
        values.put("category", record.getCategory());
        values.put("total_count", record.getTotalCount());
        values.put("uuid", record.getUuid());
        values.put("modified_time", record.getModifiedTime());
        values.put("img_path", record.getImgPath());
        values.put("game_mode", record.getGameMode());
        // A null list is stored as SQL NULL and reads back as null, not as an empty list; a
        // progress of [3, 7] is stored as the text "[3,7]".
        values.put("progress", record.getProgress() == null ? null : GsonHolder.get().toJson(record.getProgress()));
        values.put("svg_progress", record.getSvgProgress() == null ? null : GsonHolder.get().toJson(record.getSvgProgress()));
        values.put("config", record.getConfig());
        values.put("tag", record.getTag());
        values.put("magic", record.getMagic());
        return values;
    }

    private static Record fromCursor(Cursor c) {
        // Columns are found by name with getColumnIndexOrThrow, so each name here must match the
        // table created in DbHelper.onCreate or the read throws.
        String progress = c.getString(c.getColumnIndexOrThrow("progress"));
        String svgProgress = c.getString(c.getColumnIndexOrThrow("svg_progress"));
        // modified_time may be NULL; isNull keeps that as a null Long instead of reading a number
        // from it.
        int modifiedTimeColumn = c.getColumnIndexOrThrow("modified_time");
        return new Record(
                c.getLong(c.getColumnIndexOrThrow("_id")),
                c.getString(c.getColumnIndexOrThrow("name")),
                c.getString(c.getColumnIndexOrThrow("category")),
                c.getInt(c.getColumnIndexOrThrow("total_count")),
                c.getString(c.getColumnIndexOrThrow("uuid")),
                c.isNull(modifiedTimeColumn) ? null : c.getLong(modifiedTimeColumn),
                c.getString(c.getColumnIndexOrThrow("img_path")),
                c.getString(c.getColumnIndexOrThrow("game_mode")),
                progress == null ? null : GsonHolder.get().<ArrayList<Integer>>fromJson(progress, new TypeToken<ArrayList<Integer>>() {}.getType()),
                svgProgress == null ? null : GsonHolder.get().<ArrayList<String>>fromJson(svgProgress, new TypeToken<ArrayList<String>>() {}.getType()),
                c.getString(c.getColumnIndexOrThrow("config")),
                c.getString(c.getColumnIndexOrThrow("tag")),
                c.getInt(c.getColumnIndexOrThrow("magic")));
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // Opens the file "funcolor.db" at schema version 1. onCreate runs only when that file
            // does not exist yet, so changes to the table below do not reach databases already
            // created.
            super(context, "funcolor.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // total_count and magic are NOT NULL with default 0, which fromCursor reads with
            // getInt; every other column may hold NULL.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT, "
                    + "category TEXT, "
                    + "total_count INTEGER NOT NULL DEFAULT 0, "
                    + "uuid TEXT, "
                    + "modified_time INTEGER, "
                    + "img_path TEXT, "
                    + "game_mode TEXT, "
                    + "progress TEXT, "
                    + "svg_progress TEXT, "
                    + "config TEXT, "
                    + "tag TEXT, "
                    + "magic INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
