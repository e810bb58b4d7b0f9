/*
 * Keeps the download queue in a SQLite table, one row per chapter, through a single helper for the
 * whole process. insert copies a chapter's fields, and the column defaults give each new row
 * status 'queued' and progress 0. query returns rows as maps from column name to string value,
 * while update, delete and clear act on the rows a where clause with ? args picks.
 */
package com.fenlario.mangabaseng.general;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenlario.mangabaseng.data.Chapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The download queue on the device, one row per chapter. Rows keep the columns QueueFile reads.
 */
public class QueueDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "queue";
    private static QueueDatabase instance;

    private QueueDatabase(Context context) {
        super(context.getApplicationContext(), "queue.db", null, 1);
    }

    public static QueueDatabase getInstance(Context context) {
        // Built on the first call from the application context, so the helper never holds on to an
        // activity.
        if (instance == null)
            instance = new QueueDatabase(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A declared column named rowid hides SQLite's built-in rowid alias, so "rowid" here means
        // this text column. id, as INTEGER PRIMARY KEY, is the real key that insert returns.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, rowid TEXT, manga_id TEXT, title TEXT,"
                + " fileName TEXT, status TEXT DEFAULT 'queued', progress INTEGER DEFAULT 0, link TEXT,"
                + " select_class TEXT)");
    }

    /**
     * The schema has only version 1, so this runs only once the version passed to the constructor
     * is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each row maps its column names to their values as strings.
     */
    public ArrayList<HashMap<String, String>> query(String[] columns, String selection, String[] args,
                                                   String groupBy, String having, String orderBy, String limit) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, columns, selection, args, groupBy, having, orderBy, limit);
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            // getString turns numeric columns such as progress into text, so callers must parse
            // them. Null columns stay null in the map.
            for (int i = 0; i < cursor.getColumnCount(); i++)
                row.put(cursor.getColumnName(i), cursor.getString(i));
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    /**
     * title is the manga's title; the chapter's name becomes fileName. Returns the new id.
     */
    public long insert(Chapter chapter, String title) {
        ContentValues values = new ContentValues();
        values.put("rowid", chapter.rowId);
        values.put("manga_id", chapter.mangaId);
        values.put("title", title);
        values.put("fileName", chapter.issue);
        values.put("link", chapter.link);
        values.put("select_class", chapter.select);
        // SQLiteDatabase.insert returns -1 when the row is rejected.
        return getWritableDatabase().insert(TABLE, null, values);
    }

    public int update(ContentValues values, String where, String[] args) {
        return getWritableDatabase().update(TABLE, values, where, args);
    }

    /**
     * An empty where deletes every row. Returns the number of rows deleted.
     */
    public int delete(String where, String[] args) {
        return getWritableDatabase().delete(TABLE, where, args);
    }

    public void clear() {
        delete("", null);
    }
}
