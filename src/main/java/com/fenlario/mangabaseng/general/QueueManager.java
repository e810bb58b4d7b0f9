/*
 * Single shared access point to the download queue table in QueueDatabase. Queries come back as
 * lists of column maps and are turned into QueueFile objects, and an empty result becomes an empty
 * QueueFile. getInstance keeps the first instance created, so the context from that first call is
 * the one passed to QueueDatabase.
 */
package com.fenlario.mangabaseng.general;

import android.content.ContentValues;
import android.content.Context;

import com.fenlario.mangabaseng.data.Chapter;
import com.fenlario.mangabaseng.data.QueueFile;

import java.util.ArrayList;
import java.util.HashMap;

public class QueueManager {

    private QueueDatabase database;
    private static QueueManager instance;

    private QueueManager(Context context) {
        this.database = QueueDatabase.getInstance(context);
    }

    private QueueFile toQueueFile(ArrayList<HashMap<String, String>> hashData) {
        return new QueueFile(hashData.size() > 0 ? hashData.get(0) : null);
    }

    public static QueueManager getInstance(Context context) {
        if(instance == null) {
            instance = new QueueManager(context);
            return instance;
        } else
            return instance;
    }

    public QueueFile getFirstQueue() {
        return toQueueFile(database.query(null, null, null, null, null, null, "1"));
    }

    public ArrayList<QueueFile> getQueues(String limit) {
        return QueueFile.Queues(database.query(null, null, null, null, null, null, limit));
    }

    public void updateStatus(ContentValues cv, String id) {
        database.update(cv, "id = ?", new String[]{id});
    }

    /**
     * Adds the chapter only if its rowId is not already queued and sends an update_queue action
     * after each insert attempt. Returns true only when the insert gave an id above zero.
     */
    public boolean enqueueChapter(Context context, Chapter chapter, String title) {
        long rowId = 0L;
        boolean status = false;
        if (!isQueued(chapter.rowId)) {
            rowId = database.insert(chapter, title);
            ActionReceiver.send(context, "update_queue", null);
            if(rowId > 0L)
                status = true;
        }
        return status;
    }

    /**
     * Reads all queued rows and counts them.
     */
    public int getQueueCount() {
        return database.query(null, null, null, null, null, null, null).size();
    }

    public QueueFile getQueueById(String id) {
        return toQueueFile(database.query(null, "id = ?", new String[]{id}, null, null, null, "1"));
    }

    public QueueFile getQueueByRowId(String RowId) {
        return toQueueFile(database.query(null, "rowid = ?", new String[]{RowId}, null, null, null, "1"));
    }

    /**
     * True when a row's rowid column matches the given value.
     */
    public boolean isQueued(String RowId) {
        return !getQueueByRowId(RowId).isEmpty();
    }

    public void removeQueue(String id) {
        database.delete("id = ?", new String[]{id});
    }
}
