/*
 * Checks the main screen's shell: per-tab back stacks, back and reselect behaviour, the premium
 * button, start-up routing and the welcome dialog, the storage prompt before the queue starts,
 * broadcast events and the forced-update dialog. screen collects every text in the window so
 * checks can look for section titles and summaries, tab taps a navigation button and settles, and
 * nextStarted reads which activity the app asked to start.
 */
package com.fenlario.mangabaseng;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenlario.mangabaseng.data.Manga;
import com.fenlario.mangabaseng.general.ActionReceiver;
import com.fenlario.mangabaseng.general.AppUtils;
import com.fenlario.mangabaseng.user.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apphost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestCase {

    private static String screen(MainActivity main) {
        // Every text under the decor view joined, so a check sees whatever the window shows.
        return AppHost.texts(main.getWindow().getDecorView());
    }

    /** Taps the tab's button in the navigation bar and lets the switch run. */
    private static void tab(MainActivity main, int index) {
        GridView navigation = main.findViewById(R.id.navigation);
        navigation.performItemClick(navigation.getChildAt(index), index, index);
        // An always-true condition just gives the tab switch a settle pass.
        AppHost.settle(() -> true);
    }

    /** Waits for the latest manga, opens the first one and returns its summary once its page shows it. */
    private static String openLatestManga(MainActivity main) {
        AbsListView list = main.findViewById(R.id.list_view);
        // Waiting also for the home section title makes sure the home screen, not just any list,
        // is showing.
        AppHost.settle(() -> list.getChildCount() > 0 && screen(main).contains(main.getString(R.string.home_section_title)));
        // The summary is read before the tap; its appearance on screen marks the manga page as
        // open.
        String summary = ((Manga) list.getItemAtPosition(0)).summary;
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppHost.settle(() -> screen(main).contains(summary));
        return summary;
    }

    private static String nextStarted() {
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        // Null when no activity was started since the last read, as the shadow hands out each
        // recorded start once.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachTabKeepsItsOwnScreens() {
        MainActivity main = signIn();
        String page = openLatestManga(main);
        tab(main, 1);
        assertTrue(screen(main).contains(main.getString(R.string.top_section_title)));
        assertFalse(screen(main).contains(page));
        tab(main, 0);
        // Back on home, the manga page opened before is still on top.
        assertTrue(screen(main).contains(page));
        // each tab's screens sit in that tab's own frame
        String[] tags = {"search", "queue", "profile"};
        int[] frames = {R.id.search_frame, R.id.queue_frame, R.id.profile_frame};
        for (int i = 0; i < tags.length; i++) {
            // Tabs 2 to 4 are search, queue and profile, matching the tags and frame ids by index.
            tab(main, i + 2);
            assertEquals(frames[i], ((View) main.getSupportFragmentManager().findFragmentByTag(tags[i]).getView().getParent()).getId());
        }
    }

    @Test
    public void backAndReselectingTheTabReturnToItsRoot() {
        MainActivity main = signIn();
        openLatestManga(main);
        // Reselecting the current home tab drops back to its first screen.
        tab(main, 0);
        assertTrue(screen(main).contains(main.getString(R.string.home_section_title)));

        openLatestManga(main);
        // Back pops the manga page and keeps the activity; a second back at the tab's root
        // finishes it.
        main.onBackPressed();
        AppHost.settle(() -> screen(main).contains(main.getString(R.string.home_section_title)));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void premiumButtonOpensBilling() {
        MainActivity main = signIn();
        main.findViewById(R.id.premium_fab).performClick();
        assertEquals(BillingActivity.class.getName(), nextStarted());
    }

    @Test
    public void signedOutStartGoesToLogin() {
        // startApp clears the session singleton, so nothing is signed in and the main screen
        // finishes at once and starts login.
        assertTrue(AppHost.launch(MainActivity.class, null).isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    @Test
    public void welcomeShowsOnTheFirstStartOnly() {
        MainActivity main = signIn();
        // The welcome dialog is up straight after the first sign-in.
        assertTrue(dialogText().contains(main.getString(R.string.welcome_title)));
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(AppHost.launch(MainActivity.class, null).isFinishing());
        // The latest dialog is the dismissed one, so an empty text means the second start showed
        // none.
        assertEquals("", dialogText());
    }

    @Test
    public void startingTheQueueAsksForStorageUnlessAllowed() {
        MainActivity main = signIn();
        tab(main, 3);
        main.findViewById(R.id.start).performClick();
        // Without the permission only the prompt appears and no service is started.
        assertTrue(dialogText().contains(main.getString(R.string.storage_permission_message)));
        assertNull(shadowOf(AppHost.app()).getNextStartedService());

        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.start).performClick();
        // Once granted, the same tap starts the download service with no prompt.
        assertEquals("", dialogText());
        assertEquals(DownloadService.class.getName(),
                shadowOf(AppHost.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void eventsShowToastsAndDialogs() {
        MainActivity main = signIn();
        // Each event name sent through ActionReceiver must bring up its matching toast or dialog;
        // download_started carries the file name for its message.
        ActionReceiver.send(main, "download_started", "fileName", "Chapter 3");
        AppHost.settle(() -> main.getString(R.string.downloading, "Chapter 3").equals(ShadowToast.getTextOfLatestToast()));
        ActionReceiver.send(main, "network_down", null);
        AppHost.settle(() -> main.getString(R.string.network_down).equals(ShadowToast.getTextOfLatestToast()));
        ActionReceiver.send(main, "service_stopped", null);
        AppHost.settle(() -> main.getString(R.string.queue_stopped).equals(ShadowToast.getTextOfLatestToast()));
        ActionReceiver.send(main, "verify_user", null);
        AppHost.settle(() -> dialogText().contains(main.getString(R.string.verify_email_message)));
        ActionReceiver.send(main, "no_dpts", null);
        AppHost.settle(() -> dialogText().contains(main.getString(R.string.no_dpts_message)));
    }

    @Test
    public void tooOldAppIsToldToUpdateAgainOnResume() {
        MainActivity main = signIn();
        AbsListView list = main.findViewById(R.id.list_view);
        AppHost.settle(() -> list.getCount() > 0);
        // The server now asks for version 2, and the tab switch below makes the request whose
        // answer brings that to the app.
        server.setLeastVersionCode(2);
        tab(main, 1);
        String update = main.getString(R.string.update_required_message);
        AppHost.settle(() -> dialogText().contains(update));
        // The required version is kept in the static that startApp resets to 0 before every test.
        assertEquals(2, AppUtils.leastVersionCode);

        ShadowDialog.getLatestDialog().dismiss();
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(main);
        // Resuming must bring the update dialog back after it was dismissed.
        host.callActivityOnResume(main);
        assertTrue(dialogText().contains(update));
    }
}
