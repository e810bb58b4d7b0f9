/*
 * Shows download-queue entries with a file name, a progress bar and a cancel icon. After
 * confirmation, the cancel icon removes the entry from the queue store and tells other parts of
 * the app to release the chapter. While a download is running and the entry has progress, it also
 * stops that download. Then the row is dropped from the local list.
 */
package com.fenlario.mangabaseng.adapters;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.data.QueueFile;
import com.fenlario.mangabaseng.general.ActionReceiver;
import com.fenlario.mangabaseng.general.AppUtils;
import com.fenlario.mangabaseng.general.QueueManager;

import java.util.ArrayList;

public class QueueFileItemAdapter extends DataAdapter<QueueFile, QueueFileItemAdapter.ViewHolder> {
    /**
     * The queue store obtained through QueueManager.getInstance, used to delete entries when the
     * user cancels.
     */
    private final QueueManager mDb;

    protected QueueFileItemAdapter(Context context, ArrayList<QueueFile> queueFiles) {
        super(context, queueFiles, QueueFile.class, ViewHolder.class, R.layout.list_item_download_queue, false);

        mDb = QueueManager.getInstance(context);
    }

    @Override
    protected void displayListItem(ViewHolder viewHolder, final QueueFile queueFile, final int i) {
        viewHolder.big.setText(queueFile.fileName);

        // The animated setProgress overload exists only from API level N on; older devices get the
        // plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            viewHolder.progressBar.setProgress(queueFile.progress, true);
        else viewHolder.progressBar.setProgress(queueFile.progress);

        // The listener is set on every bind, so a recycled row always acts on the item it now
        // shows.
        viewHolder.action.setOnClickListener(v ->
                AppUtils.createDialogBuilder(mContext)
                        .setMessage(R.string.confirm_remove_from_queue)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            // remove from database
                            mDb.removeQueue(queueFile.id);

                            // release chapter
                            Bundle bundle = new Bundle();
                            // The release broadcast carries the entry's row id and manga id under
                            // these keys.
                            bundle.putString("rowid", queueFile.rowId);
                            bundle.putString("manga_id", queueFile.mangaId);
                            ActionReceiver.send(mContext, "release_chapter_item", bundle);

                            // stop download if in progress
                            if (AppUtils.isDownloading(mContext) && queueFile.progress > 0)
                                ActionReceiver.send(mContext, "stop_current_download", "id", queueFile.id);

                            // update local list
                            mDataSet.remove(i);
                            notifyDataSetChanged();
                        }).setNegativeButton(android.R.string.no, null)
                        .show());
    }

    public static class ViewHolder {
        TextView big;
        ProgressBar progressBar;
        ImageView action;

        public ViewHolder(View view) {
            big = view.findViewById(R.id.bigText);
            progressBar = view.findViewById(R.id.progressBar);
            action = view.findViewById(R.id.cancel);
        }
    }
}
