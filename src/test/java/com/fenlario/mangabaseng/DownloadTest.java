package com.fenlario.mangabaseng;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.fenlario.mangabaseng.data.Chapter;
import com.fenlario.mangabaseng.data.Manga;
import com.fenlario.mangabaseng.general.ApiRequest;
import com.fenlario.mangabaseng.general.AppUtils;
import com.fenlario.mangabaseng.general.QueueManager;
import com.fenlario.mangabaseng.manga.MangaFragment;
import com.fenlario.mangabaseng.user.UserSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.Supplier;
import java.util.zip.ZipFile;

import apphost.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestCase {
    private final Context app = AppHost.app();

    @Before
    public void grantStorage() {
        // Writing chapters needs storage permission; MainScreenTest shows that without it starting
        // the queue asks for it instead of starting the service.
        shadowOf(AppHost.app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** Queues a chapter of the server's manga answer as the manga page does. */
    public static boolean enqueue(String mangaId, String issue) {
        // One-element array so the anonymous request can hand its answer out of onResponse.
        Manga[] manga = new Manga[1];
        new ApiRequest(AppHost.app(), "manga") {
            @Override
            public void onResponse(JSONObject response) {
                manga[0] = new Manga(response.optJSONObject("manga"));
            }
        }.addParam("manga_id", mangaId).enqueue();
        // Reading manga[0] right after enqueue relies on onResponse having run by the time enqueue
        // returns; otherwise this throws a NullPointerException.
        for (Chapter chapter : manga[0].chapters)
            if (chapter.issue.equals(issue))
                return QueueManager.getInstance(AppHost.app()).enqueueChapter(AppHost.app(), chapter, manga[0].title);
        // No chapter with that issue name fails the test with the name.
        throw new AssertionError(issue);
    }

    /** Starts the download service as Android does (its worker thread runs the queue) and waits until it stops itself. */
    public static void runQueue() {
        // startCommand passes flags 0 and start id 1, as the system would for a first start.
        DownloadService service = Robolectric.buildService(DownloadService.class, new Intent()).create().startCommand(0, 1).get();
        // The run is over only when the service stops itself, so waiting on that covers the worker
        // thread's whole queue.
        AppHost.settle(() -> shadowOf(service).isStoppedBySelf());
    }

    private File chapterDir(String issue) {
        // Chapters land under the manga title and then the issue; every test here downloads manga
        // 2, whose title this is.
        return new File(AppUtils.getStorageDir(app), "Cherry Blossom Letters/" + issue);
    }

    /** The total points the server holds for the signed-in user. */
    private String serverDpts() {
        JSONObject[] answer = new JSONObject[1];
        new ApiRequest(app, "dpts") {
            @Override
            public void onResponse(JSONObject response) {
                answer[0] = response;
            }
        }.enqueue();
        return answer[0].optJSONObject("dpts").optString("total");
    }

    @Test
    public void tappedChapterIsDownloadedForOnePoint() throws Exception {
        MainActivity main = signIn();
        // Zip off so the pages stay as loose files that can be compared below.
        UserSession.getInstance(main).setZip(false);
        MangaFragment.show(main, "2");
        FragmentManager home = main.getSupportFragmentManager().findFragmentByTag("home").getChildFragmentManager();
        Supplier<ListView> chapters = () -> home.findFragmentById(R.id.container).getView().findViewById(R.id.list_view);
        // More than two rows must be listed before row 2 can be tapped.
        AppHost.settle(() -> home.findFragmentById(R.id.container) instanceof MangaFragment && chapters.get().getCount() > 2);
        chapters.get().performItemClick(null, 2, 0);
        assertEquals(main.getString(R.string.download_added), ShadowToast.getTextOfLatestToast());

        runQueue();
        File dir = chapterDir("Chapter 1");
        // Page n is saved as 0n.jpeg and must match the server's image for that page byte for
        // byte.
        for (int page = 1; page <= 2; page++)
            assertArrayEquals(new URL("http://localhost:" + server.getPort() + "/img/2/201/" + page + ".jpg").openStream().readAllBytes(),
                    Files.readAllBytes(new File(dir, "0" + page + ".jpeg").toPath()));
        assertFalse(new File(dir.getParentFile(), "Chapter 1.zip").exists());
        assertTrue(QueueManager.getInstance(main).getQueues(null).isEmpty());
        AppHost.settle(() -> main.getString(R.string.downloading, "Chapter 1").equals(ShadowToast.getTextOfLatestToast()));
        // 5 points less the one this chapter costs is 4, both in the session and on the server.
        assertEquals("4", UserSession.getInstance(main).dpts);
        assertEquals("4", serverDpts());
    }

    @Test
    public void chosenZipReplacesTheChapterFolder() throws Exception {
        signIn();
        UserSession.getInstance(app).setZip(true);
        enqueue("2", "Chapter 1");
        runQueue();
        try (ZipFile zip = new ZipFile(new File(chapterDir("Chapter 1").getParentFile(), "Chapter 1.zip"))) {
            // Entry names are sorted so the check does not depend on the order they were written
            // in.
            assertArrayEquals(new String[]{"01.jpeg", "02.jpeg"}, zip.stream().map(e -> e.getName()).sorted().toArray());
        }
        assertFalse(chapterDir("Chapter 1").exists());
    }

    @Test
    public void rerunSkipsPagesCountedByProgressWithoutAskingTheServer() {
        signIn();
        enqueue("2", "Chapter 1");
        // Progress 50 with two pages marks page 1 as already done, so the run fetches only page 2.
        QueueManager.getInstance(app).getFirstQueue().update(app, 50, "started");
        runQueue();
        assertArrayEquals(new String[]{"02.jpeg"}, chapterDir("Chapter 1").list());
        // Still 5: the rerun charged nothing.
        assertEquals("5", serverDpts());
    }

    @Test
    public void refusalsStopTheQueueWithTheirReason() {
        MainActivity main = signIn();
        // reader spends the 5 points; a down network is named before them
        for (int i = 0; i < 5; i++)
            new ApiRequest(app, "download").addParam("rowid", "201").addParam("manga_id", "2").enqueue();
        // Chapter 2 is queued only after all points are gone.
        enqueue("2", "Chapter 2");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored for the second run.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        runQueue();
        AppHost.settle(() -> main.getString(R.string.network_down).equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        runQueue();
        AppHost.settle(() -> dialogText().contains(main.getString(R.string.no_dpts_message)));
        // The refused chapter stays queued.
        assertEquals(1, QueueManager.getInstance(app).getQueues(null).size());

        // A second account that the server treats as unverified gets the verify message instead of
        // a download.
        signIn("newbie", "newbie1234");
        runQueue();
        AppHost.settle(() -> dialogText().contains(main.getString(R.string.verify_email_message)));
        assertEquals(1, QueueManager.getInstance(app).getQueues(null).size());
        assertFalse(chapterDir("Chapter 2").exists());
    }

    /** A request that finds no server, and a started chapter without network, end the run and keep the chapter. */
    @Test
    public void failedRunsEndAndKeepTheChapter() {
        signIn();
        enqueue("2", "Chapter 1");
        // With the server stopped, the first run's request finds no one to answer.
        server.stop();
        runQueue();
        // The new server goes back into the field so the @After stop reaches the running one.
        server = AppHost.startServer();
        // Marking the chapter started sends the second run down the started path, which then meets
        // no network.
        QueueManager.getInstance(app).getFirstQueue().update(app, 0, "started");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        runQueue();
        assertEquals(1, QueueManager.getInstance(app).getQueues(null).size());
    }
}
