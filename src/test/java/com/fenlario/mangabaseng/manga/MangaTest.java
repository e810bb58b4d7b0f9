/*
 * Exercises the manga detail page against the test server's data. show waits for the home screen,
 * opens a manga by id through MangaFragment.show and waits for a given text. The open overloads
 * sign in first, as reader by default. Tests check details, queueing a tapped chapter, genre
 * lists, favouriting, comments, recommendations, sharing, the caution dialog and cover downloads.
 * Batch downloads depend on the user's download points, read as a string from main.userStore.dpts,
 * which buyPaid raises by ten.
 */
package com.fenlario.mangabaseng.manga;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.fenlario.mangabaseng.AppTestCase;
import com.fenlario.mangabaseng.MainActivity;
import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.fragments.HomeFragment;
import com.fenlario.mangabaseng.general.ApiRequest;
import com.fenlario.mangabaseng.general.QueueDatabase;
import com.fenlario.mangabaseng.search.GenreMangaFragment;
import com.fenlario.mangabaseng.user.UserSession;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import apphost.AppHost;

import static com.fenlario.mangabaseng.BrowseTest.showing;
import static com.fenlario.mangabaseng.BrowseTest.tap;
import static com.fenlario.mangabaseng.BrowseTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MangaTest extends AppTestCase {
    private static final String BLADE = "Blade of the Northern Sky";
    /**
     * Set by signIn inside open, or directly by a test; every helper reads it.
     */
    private MainActivity main;

    private MangaFragment open(String user, String password, String mangaId, String shown) {
        main = signIn(user, password);
        return show(mangaId, shown);
    }

    private MangaFragment show(String mangaId, String shown) {
        // Waits for the loaded home screen before the page is opened over it.
        showing(main, HomeFragment.class, "Moonlit Bakery");
        MangaFragment.show(main, mangaId);
        return showing(main, MangaFragment.class, shown);
    }

    private MangaFragment open(String mangaId, String shown) {
        return open("reader", "password123", mangaId, shown);
    }

    private void toast(int message) {
        AppHost.settle(() -> main.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    private List<Map<String, String>> queue() {
        // Rows of the app's queue table, read with every argument null; each row maps column names
        // such as rowid to values.
        return (List) QueueDatabase.getInstance(main).query(null, null, null, null, null, null, null);
    }

    private void batch(int from, int to) {
        // Works on the dialog the batch_download menu item opens; from and to are spinner
        // positions.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.batch_from)).setSelection(from);
        ((Spinner) dialog.findViewById(R.id.batch_to)).setSelection(to);
        dialog.findViewById(R.id.download_batch).performClick();
    }

    private void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    @Test
    public void pageShowsTheDetailsQueuesATappedChapterAndOpensAGenre() {
        // Waiting for Chapter 4 means the chapter list of Night Market Detectives has loaded, not
        // only the header.
        MangaFragment page = open("4", "Chapter 4");
        for (String shown : new String[]{"Night Market Detectives", "Three friends solve small crimes", "Ren Okada", "Mystery", "Comedy"})
            assertTrue(shown, texts(page).contains(shown));
        tap(page, "Chapter 4");
        toast(R.string.download_added);
        // The tapped chapter is queued as rowid 404.
        assertEquals("404", queue().get(0).get("rowid"));
        AbsListView genres = page.getView().findViewById(R.id.genresList);
        // Row 0 of the genres list is Mystery, which opens the genre's list of manga.
        genres.performItemClick(genres.getChildAt(0), 0, 0);
        assertEquals("Mystery\nNight Market Detectives\n4 chapters\nHollow Tide\n2 chapters\n",
                texts(showing(main, GenreMangaFragment.class, "Hollow Tide")));
    }

    /** Unfavouriting and favouriting again: icon, count, topic; the count opens who favourited it. */
    @Test
    public void favouriteToggles() {
        MangaFragment page = open("1", BLADE);
        ImageView icon = page.getView().findViewById(R.id.favorites);
        // The page starts favourited. The first click removes it: count 3 to 2, the fail toast,
        // plain icon and no topic. The second click restores 3 and the topic.
        for (boolean on : new boolean[]{false, true}) {
            icon.performClick();
            toast(on ? R.string.favorite_success : R.string.favorite_fail);
            assertEquals(on ? "3\n" : "2\n", AppHost.texts(page.getView().findViewById(R.id.favorites_count)));
            assertEquals(on ? R.drawable.ic_favorited : R.drawable.ic_favorite, shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(on, FirebaseMessaging.getInstance().getTopics().contains("1"));
        }
        // Tapping the count opens the list of users who favourited the manga.
        page.getView().findViewById(R.id.favorites_count).performClick();
        assertTrue(texts(showing(main, FavoritedByFragment.class, "quietfan")).contains("reader\n"));
    }

    /** The comments of Blade; an empty post is refused, a posted comment joins them. */
    @Test
    public void commentsAndPosting() {
        open("1", BLADE).getView().findViewById(R.id.comments_tab).performClick();
        CommentsFragment comments = showing(main, CommentsFragment.class, "The fight in chapter 2 is amazing.");
        EditText field = comments.getView().findViewById(R.id.comment_field);
        // Whitespace only counts as empty, and the error toast shows at once without any settle.
        field.setText("  ");
        comments.getView().findViewById(R.id.comment_button).performClick();
        assertEquals(main.getString(R.string.empty_comment_error), ShadowToast.getTextOfLatestToast());
        field.setText("Loved the ending.");
        comments.getView().findViewById(R.id.comment_button).performClick();
        toast(R.string.comment_success);
        AppHost.settle(() -> AppHost.texts(comments.getView().findViewById(R.id.list_view)).contains("Loved the ending."));
        // Earlier comments stay after the new one joins the list.
        assertTrue(texts(comments).contains("Waiting for the next one!"));
    }

    @Test
    public void recommendedAndOtherMangaByTheAuthors() {
        open("1", BLADE);
        shadowOf(main).clickMenuItem(R.id.recommended);
        String rows = texts(showing(main, AlsoDownloadedByFragment.class, "Hollow Tide"));
        assertTrue(rows.contains("Night Market Detectives") && rows.contains("Shadows Under Kyoto"));
        // Back returns to the same page, where the second menu item is used.
        main.onBackPressed();
        showing(main, MangaFragment.class, BLADE);
        shadowOf(main).clickMenuItem(R.id.other_manga);
        showing(main, OtherMangaByAuthorsFragment.class, "Iron Crown Academy");
    }

    @Test
    public void batchDownloadQueuesTheRangeForAnAdFreeUser() {
        main = signIn("quietfan", "quietfan123");
        // Ten paid points take the balance from 3 to 13, awaited below.
        buyPaid("dpts_10", 10);
        show("1", "Chapter 3");
        AppHost.settle(() -> "13".equals(main.userStore.dpts));
        shadowOf(main).clickMenuItem(R.id.batch_download);
        // Positions 1 to 3 queue three chapters, as the count asserts.
        batch(1, 3);
        toast(R.string.batch_download_start);
        assertEquals(3, queue().size());
        shadowOf(main).clickMenuItem(R.id.batch_download);
        // The batch item stays usable: its dialog opens again with the download button shown.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.download_batch).isShown());
    }

    @Test
    public void batchDownloadRefusals() {
        open("quietfan", "quietfan123", "4", "Chapter 4");
        // With 3 points batch download is not offered, only an explanation dialog.
        AppHost.settle(() -> "3".equals(main.userStore.dpts));
        shadowOf(main).clickMenuItem(R.id.batch_download);
        assertTrue(dialogText().contains(main.getString(R.string.batch_unavailable_message)));
        buyPaid("dpts_10", 10);
        // ten of the thirteen points are spent on downloads, as the download service spends them
        for (int i = 0; i < 10; i++)
            new ApiRequest(main, "download") {
                @Override
                public void onResponse(JSONObject response) {
                }
            }.addParam("rowid", "401").addParam("manga_id", "4").enqueue();
        main.userStore.refreshDpts();
        AppHost.settle(() -> "3".equals(main.userStore.dpts));
        shadowOf(main).clickMenuItem(R.id.batch_download);
        // Both ranges fail the selection check; the toast is reset first, so the second check
        // cannot pass on the first range's toast.
        for (int[] range : new int[][]{{2, 2}, {0, 3}}) {
            ShadowToast.reset();
            batch(range[0], range[1]);
            assertEquals(main.getString(R.string.batch_selection_error), ShadowToast.getTextOfLatestToast());
        }
        // 1 to 4 passes the selection check but needs more chapters than 3 points cover, so the
        // not-enough dialog shows and nothing is queued.
        batch(1, 4);
        assertTrue(dialogText().contains(main.getString(R.string.not_enough_downloads_message)));
        assertEquals(0, queue().size());
    }

    @Test
    public void shareSendsTheTitleAndLink() {
        open("1", BLADE);
        shadowOf(main).clickMenuItem(R.id.share);
        // Sharing starts a chooser that wraps the send intent.
        Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is the title, a newline, then the manga's page on the local server, with the
        // title in lowercase and joined by hyphens.
        assertEquals(BLADE + "\nhttp://localhost:8642/manga/blade-of-the-northern-sky", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cautionAsksOnlyASignedOutUserAndNoGoesBack() {
        // Manga 5 asks for caution only from a signed-out user; signed in as reader, no dialog
        // shows.
        open("5", "Hollow Tide");
        String caution = main.getString(R.string.caution_title);
        assertFalse(dialogText().contains(caution));
        main.onBackPressed();
        showing(main, HomeFragment.class, "Moonlit Bakery");
        // Clearing the session signs out while the activity stays open.
        UserSession.getInstance(main).clearData();
        MangaFragment.show(main, "5");
        AppHost.settle(() -> dialogText().contains(caution));
        // Declining the caution goes back to the home screen.
        button(DialogInterface.BUTTON_NEGATIVE);
        showing(main, HomeFragment.class, "Moonlit Bakery");
    }

    @Test
    public void coverLongClickDownloadsTheCover() {
        // Granted before opening, so the cover download runs with write access in place.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MangaFragment page = open("1", BLADE);
        page.getView().findViewById(R.id.cover2).performLongClick();
        assertTrue(dialogText().contains("Download the cover of " + BLADE + "?"));
        button(DialogInterface.BUTTON_POSITIVE);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric's DownloadManager records the request, so the test waits for one and reads
        // its URI back.
        AppHost.settle(() -> shadowOf(downloads).getRequestCount() == 1);
        Cursor request = downloads.query(new DownloadManager.Query());
        assertTrue(request.moveToFirst());
        assertEquals(page.manga.cover, request.getString(request.getColumnIndex(DownloadManager.COLUMN_URI)));
        request.close();
    }
}
