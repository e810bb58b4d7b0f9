/*
 * Drives the download queue tab end to end under Robolectric. openQueue grants storage permission,
 * signs in and enqueues chapters of manga "2". It then taps the fourth navigation cell and settles
 * until the tab's container holds a QueueFragment whose list shows one row per chapter. The list,
 * menu and visible helpers read that fragment's view from screen, so a test calls openQueue before
 * them. Tests cover starting and stopping DownloadService, clearing and cancelling behind
 * confirmation dialogs, progress broadcasts, and the queue store's rules for duplicates, status
 * and progress.
 */
package com.fenlario.mangabaseng.fragments;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fenlario.mangabaseng.AppTestCase;
import com.fenlario.mangabaseng.DownloadService;
import com.fenlario.mangabaseng.DownloadTest;
import com.fenlario.mangabaseng.MainActivity;
import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.data.QueueFile;
import com.fenlario.mangabaseng.general.ActionReceiver;
import com.fenlario.mangabaseng.general.AppUtils;
import com.fenlario.mangabaseng.general.QueueManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apphost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QueueTest extends AppTestCase {
    private final Application app = AppHost.app();
    /**
     * Root view of the queue fragment, set by openQueue and null until it runs.
     */
    private View screen;

    /** Signs in with the storage permission, queues the chapters and opens the queue tab. */
    private MainActivity openQueue(String... issues) {
        // Granted first, so the app sees write access to external storage, where the start test
        // looks for a downloaded page.
        shadowOf(AppHost.app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity main = signIn();
        for (String issue : issues)
            DownloadTest.enqueue("2", issue);
        GridView navigation = main.findViewById(R.id.navigation);
        // Position 3 is the fourth navigation cell, the one whose fragment is tagged "queue".
        navigation.performItemClick(navigation.getChildAt(3), 3, 3);
        // The tab fragment is added under its tag before its child container is filled, so both
        // are checked before the view is read.
        AppHost.settle(() -> main.getSupportFragmentManager().findFragmentByTag("queue") != null
                && main.getSupportFragmentManager().findFragmentByTag("queue").getChildFragmentManager()
                .findFragmentById(R.id.container) instanceof QueueFragment);
        screen = main.getSupportFragmentManager().findFragmentByTag("queue").getChildFragmentManager()
                .findFragmentById(R.id.container).getView();
        // With no chapters this waits for an empty list, which clearAsksFirstAndEmptiesTheQueue
        // relies on.
        AppHost.settle(() -> list().getCount() == issues.length);
        return main;
    }

    private QueueManager queue() {
        return QueueManager.getInstance(app);
    }

    private ListView list() {
        return screen.findViewById(R.id.list_view);
    }

    private void menu(int item) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    private boolean visible(int item) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(item).isVisible();
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The condition is true at once, so the settle only runs what the click posted before the
        // next assertion reads the result.
        AppHost.settle(() -> true);
    }

    @Test
    public void startDownloadsTheQueuedChaptersAndDropsTheirRows() {
        MainActivity main = openQueue("Chapter 1");
        assertTrue(AppHost.texts(screen).contains("Chapter 1"));
        menu(R.id.start);
        // Tapping start only records the intent for DownloadService; the test builds and runs the
        // service from it by hand.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());

        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start);
        // No flags and startId 1; the service downloads the one queued chapter, stops itself, and
        // the row leaves the list.
        service.create().startCommand(0, 1);
        AppHost.settle(() -> shadowOf(service.get()).isStoppedBySelf() && list().getCount() == 0);
        assertTrue(AppHost.texts(screen).contains(main.getString(R.string.empty_queue)));
        // Pages are saved under the manga title and the chapter name inside the storage folder;
        // 02.jpeg shows a second page was written.
        assertTrue(new File(AppUtils.getStorageDir(app), "Cherry Blossom Letters/Chapter 1/02.jpeg").exists());
        service.destroy();
        // Only after destroy does the menu switch back to start and the stopped toast appear.
        AppHost.settle(() -> visible(R.id.start) && !visible(R.id.stop));
        assertEquals(main.getString(R.string.queue_stopped), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopShowsWhileTheServiceRunsAndEndsTheRun() {
        openQueue("Chapter 1");
        ServiceController<DownloadService> service;
        // The server stand-in holds the service's first request until stop is tapped
        synchronized (server) {
            // Built from an empty intent, so the service starts directly rather than from the
            // menu.
            service = Robolectric.buildService(DownloadService.class, new Intent()).create().startCommand(0, 1);
            // While the first request is held the service is running, so stop shows and start is
            // hidden.
            AppHost.settle(() -> visible(R.id.stop) && !visible(R.id.start));
            menu(R.id.stop);
        }
        AppHost.settle(() -> shadowOf(service.get()).isStoppedBySelf());
        // Stopping before any answer leaves no page on disk and the chapter still in the store.
        assertFalse(new File(AppUtils.getStorageDir(app), "Cherry Blossom Letters/Chapter 1/01.jpeg").exists());
        assertEquals(1, queue().getQueues(null).size());
    }

    @Test
    public void clearAsksFirstAndEmptiesTheQueue() {
        MainActivity main = openQueue();
        menu(R.id.trash);
        // With an empty queue, trash gives a toast and no confirmation dialog.
        assertEquals(main.getString(R.string.no_cancellable_downloads), ShadowToast.getTextOfLatestToast());
        assertFalse(dialogText().contains(main.getString(R.string.empty_download_queue)));

        DownloadTest.enqueue("2", "Chapter 1");
        DownloadTest.enqueue("2", "Chapter 2");
        AppHost.settle(() -> list().getCount() == 2);
        menu(R.id.trash);
        assertTrue(dialogText().contains(main.getString(R.string.empty_download_queue)));
        // Negative keeps both rows; only the positive answer below empties the store and the list.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, queue().getQueues(null).size());
        menu(R.id.trash);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(queue().getQueues(null).isEmpty());
        assertEquals(0, list().getCount());
    }

    @Test
    public void cancelButtonRemovesOneChapterAndReleasesIt() {
        MainActivity main = openQueue("Chapter 1", "Chapter 2");
        Intent[] released = new Intent[1];
        // Catches the broadcast the cancel confirmation sends and keeps its intent for the
        // asserts.
        new ActionReceiver(app, "release_chapter_item") {
            @Override
            public void onReceive(Context context, Intent intent) {
                released[0] = intent;
            }
        }.register();
        // Row 0 is Chapter 1, the first queued.
        list().getChildAt(0).findViewById(R.id.cancel).performClick();
        assertTrue(dialogText().contains(main.getString(R.string.confirm_remove_from_queue)));
        answer(AlertDialog.BUTTON_POSITIVE);
        // Chapter 1 of manga 2 is released as rowid 201.
        assertEquals("201", released[0].getStringExtra("rowid"));
        assertEquals("2", released[0].getStringExtra("manga_id"));
        assertEquals("Chapter 2", queue().getFirstQueue().fileName);
        assertEquals(1, queue().getQueues(null).size());
        // What remains is the one row's name followed by a newline.
        assertEquals("Chapter 2\n", AppHost.texts(list()));
    }

    @Test
    public void progressRefreshesTheFirstRowAndDropsItWhenComplete() {
        openQueue("Chapter 1", "Chapter 2");
        QueueFile first = queue().getFirstQueue();
        // update stores 40 on the row; the broadcast makes the list redraw its first row from the
        // store.
        first.update(app, 40, "");
        ActionReceiver.send(app, "update_dl_progress", null);
        AppHost.settle(() -> ((ProgressBar) list().getChildAt(0).findViewById(R.id.progressBar)).getProgress() == 40);
        // At 100 the first row counts as complete and leaves both the list and the store, so
        // Chapter 2 becomes first.
        first.update(app, 100, "");
        ActionReceiver.send(app, "update_dl_progress", null);
        AppHost.settle(() -> list().getCount() == 1);
        assertEquals("Chapter 2", queue().getFirstQueue().fileName);
        assertEquals(1, queue().getQueues(null).size());
    }

    @Test
    public void queueStoreRules() {
        assertTrue(DownloadTest.enqueue("2", "Chapter 1"));
        // The same chapter a second time returns false and adds no row.
        assertFalse(DownloadTest.enqueue("2", "Chapter 1"));
        QueueFile file = queue().getFirstQueue();
        // An empty status changes only the progress; after refresh the status is still queued.
        file.update(app, 40, "");
        file.refresh(app);
        assertEquals("queued", file.status);
        // A status with progress 0 sets the status while the earlier 40 survives, as the next
        // asserts show.
        file.update(app, 0, "started");
        file.refresh(app);
        assertEquals("started", file.status);
        assertEquals(40, (int) file.progress);
        file.update(app, 0, "queued");
        file.refresh(app);
        assertEquals("queued", file.status);

        // Read twice to show that reading the count does not change it.
        assertEquals(1, queue().getQueueCount());
        assertEquals(1, queue().getQueueCount());
    }
}
