/*
 * A list screen for the download queue. It reads rows from the local queue store rather than the
 * network, so reload and load-more both just refill the adapter from that store. A broadcast
 * receiver keeps the list in step. Queue changes reload it, progress updates refresh the first row
 * and drop it once complete, and service start and stop toggle the toolbar's start and stop items.
 * The toolbar also offers clearing the whole queue after a confirmation.
 */
package com.fenlario.mangabaseng.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.fenlario.mangabaseng.DownloadService;
import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.adapters.QueueFileItemAdapter;
import com.fenlario.mangabaseng.data.QueueFile;
import com.fenlario.mangabaseng.general.ActionReceiver;
import com.fenlario.mangabaseng.general.AdHelper;
import com.fenlario.mangabaseng.general.AppUtils;
import com.fenlario.mangabaseng.general.BaseListFragment;
import com.fenlario.mangabaseng.general.QueueDatabase;
import com.fenlario.mangabaseng.general.QueueManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueueFragment extends BaseListFragment<QueueFile> {
    private QueueManager database;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields configure BaseListFragment: toolbar menu, layout, empty text, and no swipe
        // gesture.
        hasOptionsMenu = true;
        layoutRes = R.layout.fragment_list_refresh_toolbar;
        emptyMessageRes = R.string.empty_queue;
        menuRes = R.menu.menu_queue;
        swipeEnabled = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is loaded as soon as the view exists. An interstitial ad is then
        // requested each time the view is created.
        loadFirstPage();
        AdHelper.showInterstitial(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbar.setTitle(R.string.queue_fragment_title);
    }

    @Override
    protected void onDataLoaded(JSONArray array) {
        // The array argument is ignored; rows always come from the queue store.
        adapter.replaceAll(database.getQueues(null));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.trash:
                confirmClearQueue();
                break;
            case R.id.start:
                DownloadService.startIfPermitted(backStack);
                break;
            case R.id.stop:
                DownloadService.stopDownloads();
                break;
        }
        // Every item falls through to the base handler, including the three handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void reloadManga() {
        setRefreshing(true);
        onDataLoaded(new JSONObject(), "");
    }

    @Override
    protected void loadMore() {
        onDataLoaded(new JSONObject(), "");
    }

    @Override
    protected void initViews() {
        // The receiver subscribes to these four actions, and its switch handles each one.
        receiver = new ActionReceiver(context, new String[]{"update_queue", "update_dl_progress", "service_start", "service_stopped"}) {
            @Override
            public void onReceive(Context iContext, Intent intent) {
                switch (intent.getAction()) {
                    case "update_queue":
                        loadMore();
                        break;
                    case "update_dl_progress":
                        // Only the first row is refreshed, as the one being downloaded. When
                        // complete it leaves both the store and the list; adapter.remove does not
                        // notify, so the notify below redraws the list.
                        if (adapter.getCount() > 0) {
                            QueueFile file = adapter.getItem(0);
                            file.refresh(context);
                            if (file.isCompleted()) {
                                database.removeQueue(file.id);
                                adapter.remove(0);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case "service_start":
                        updateMenuVisibility(true);
                        break;
                    case "service_stopped":
                        updateMenuVisibility(false);
                        break;
                }
            }
        };

        // The anonymous subclass can call the protected constructor from this package.
        adapter = new QueueFileItemAdapter(context, new ArrayList<>()) {
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                // Keeps the empty-state text in step with the rows: it is cleared once rows exist
                // and set to emptyMessageRes when the list becomes empty.
                if (getCount() > 0) {
                    if (emptyView.getText().length() > 0)
                        emptyView.setText(null);
                } else if (getCount() == 0)
                    emptyView.setText(emptyMessageRes);
            }
        };
        // The QueueManager instance used for reads, counts and single removals.
        database = QueueManager.getInstance(context);
    }

    private void confirmClearQueue() {
        // With no rows, no dialog opens and a toast says there is nothing to cancel.
        if (adapter.getCount() > 0)
            AppUtils.createDialogBuilder(context)
                    .setMessage(R.string.empty_download_queue)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        // The store count is checked again at confirm time. Downloads stop before
                        // the store is cleared, then the list is emptied and refilled.
                        if (database.getQueueCount() > 0) {
                            DownloadService.stopDownloads();
                            QueueDatabase.getInstance(context).clear();
                            adapter.clear();
                            onDataLoaded(new JSONObject(), "");
                        }
                    }).setNegativeButton(android.R.string.no, null)
                    .show();
        else
            AppUtils.showToast(context, R.string.no_cancellable_downloads, Toast.LENGTH_SHORT);
    }

    /**
     * Exactly one of start and stop is visible: stop while the service runs, start otherwise.
     */
    private void updateMenuVisibility(boolean startServiceRunning) {
        Menu menu = toolbar.getMenu();
        menu.findItem(R.id.start).setVisible(!startServiceRunning);
        menu.findItem(R.id.stop).setVisible(startServiceRunning);
    }
}
