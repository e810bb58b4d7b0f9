/*
 * Wraps one download-queue row, given as a map from column names to strings, and keeps it in step
 * with the stored row through QueueManager: refresh reads progress and status back by id, and
 * update writes them. progress starts at 0, so an empty instance reports 0.
 */
package com.fenlario.mangabaseng.data;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.fenlario.mangabaseng.general.QueueManager;

import java.util.ArrayList;
import java.util.HashMap;

public class QueueFile extends DataStructure {

    public Integer progress;
    public String fileName, status, link, select, title, rowId, id,  mangaId;

    public QueueFile(HashMap<String, String> hash){
        super(hash);
        this.progress = 0;
        if (!isEmpty()) {
            this.fileName = hash.get("fileName");
            // The progress entry must hold a decimal integer, because Integer.valueOf throws
            // NumberFormatException for a missing or non-numeric value.
            this.progress = Integer.valueOf(hash.get("progress"));
            this.id = hash.get("id");
            this.rowId = hash.get("rowid");
            this.mangaId = hash.get("manga_id");
            this.title	= hash.get("title");
            this.status	= hash.get("status");
            this.link = hash.get("link");
            this.select	= hash.get("select_class");
        }
    }

    public static ArrayList<QueueFile> Queues(ArrayList<HashMap<String, String>> list) {
        ArrayList<QueueFile> queues = new ArrayList<>();

        for(HashMap<String, String> q : list)
            queues.add(new QueueFile(q));

        return queues;
    }

    public boolean isCompleted() {
        return this.progress == 100;
    }

    /**
     * If no row has this id, the lookup is empty, so progress becomes 0 and status becomes null.
     */
    public void refresh(Context context) {
        QueueFile f = QueueManager.getInstance(context).getQueueById(this.id);
        this.progress = f.progress;
        this.status	= f.status;
        Log.e("DATA", this.progress + " %");
    }

    /**
     * Only changed values are written: an empty status and a progress of zero or less are left
     * out. status must not be null.
     */
    public void update(Context context, int progress, String status) {
        ContentValues cv = new ContentValues();

        if(!status.isEmpty())
            cv.put("status", status);

        if(progress > 0)
            cv.put("progress", progress);

        QueueManager.getInstance(context).updateStatus(cv, this.id);
    }

}
