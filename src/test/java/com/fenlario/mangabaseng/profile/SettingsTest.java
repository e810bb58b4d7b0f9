/*
 * Tests the settings screen. openSettings launches SettingsActivity and waits for its 7 rows,
 * which appear once the privacy answer arrives. tap finds a preference's row and clicks it through
 * the list as a user would, and answerDialog clicks a dialog button and idles the main looper.
 * Tests cover privacy switches that ask for confirmation, the zip switch, logout, and the account
 * items that open other screens.
 */
package com.fenlario.mangabaseng.profile;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.fenlario.mangabaseng.AppTestCase;
import com.fenlario.mangabaseng.BillingActivity;
import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.data.Chapter;
import com.fenlario.mangabaseng.general.QueueDatabase;
import com.fenlario.mangabaseng.user.LoginActivity;
import com.fenlario.mangabaseng.user.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import apphost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {

    /** The settings screen once the server's privacy answer has filled it. */
    private static SettingsActivity openSettings() {
        SettingsActivity settings = AppHost.launch(SettingsActivity.class, null);
        AppHost.settle(() -> settings.getListView().getCount() == 7);
        return settings;
    }

    /** Taps the preference under the key string, as a tap on its row does. */
    private static Preference tap(SettingsActivity settings, int key) {
        Preference preference = settings.findPreference(settings.getString(key));
        ListView list = settings.getListView();
        // Matches the preference by identity to find its position, and clicks with a null view so
        // the list's own handler runs.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) == preference)
                list.performItemClick(null, i, i);
        return preference;
    }

    private static boolean isOn(SettingsActivity settings, int key) {
        return ((SwitchPreference) settings.findPreference(settings.getString(key))).isChecked();
    }

    private static void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs what the click posted, so the switch state is final before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmedPrivacyReachesTheServerAndCancelFlipsBack() {
        signIn();
        SettingsActivity settings = openSettings();
        tap(settings, R.string.pref_favorites);
        assertTrue(dialogText().contains("Make favorites private"));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming sends the change, and its dialog closes once the answer arrives.
        AppHost.settle(() -> dialogText().isEmpty());
        tap(settings, R.string.pref_downloads);
        // Declining and cancelling both leave the downloads switch off.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(isOn(settings, R.string.pref_downloads));
        tap(settings, R.string.pref_downloads);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(isOn(settings, R.string.pref_downloads));

        // A fresh screen reads the stored choices: favorites stays on and downloads off.
        SettingsActivity again = openSettings();
        assertTrue(isOn(again, R.string.pref_favorites));
        assertFalse(isOn(again, R.string.pref_downloads));
    }

    @Test
    public void zipSwitchIsKeptInTheSession() {
        signIn();
        SettingsActivity settings = openSettings();
        tap(settings, R.string.pref_zip);
        // The first tap marks the session subscribed; the second leaves zip at 2.
        assertTrue(UserSession.getInstance(settings).isSubscribed());
        tap(settings, R.string.pref_zip);
        assertEquals(2, UserSession.getInstance(settings).zip);
    }

    @Test
    public void logoutClearsSessionAndQueueAndOpensLogin() throws Exception {
        signIn();
        // One queued row, so the test can see logout empty the queue.
        QueueDatabase.getInstance(AppHost.app()).insert(new Chapter(new JSONObject(
                "{\"rowid\":\"101\",\"manga_id\":\"1\",\"issue\":\"Chapter 1\"}")), "Blade of the Northern Sky");
        SettingsActivity settings = openSettings();
        tap(settings, R.string.action_logout);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(UserSession.getInstance(settings).isAvailable());
        assertTrue(QueueDatabase.getInstance(settings).query(null, null, null, null, null, null, null).isEmpty());
        // Logout goes on to the login screen.
        AppHost.launchNext(LoginActivity.class);
    }

    @Test
    public void accountItemsOpenTheirScreens() {
        signIn();
        SettingsActivity settings = openSettings();
        int[] keys = {R.string.edit_profile, R.string.change_password, R.string.purchase};
        Class<?>[] screens = {EditProfileActivity.class, ChangePasswordActivity.class, BillingActivity.class};
        // Each tap starts one activity, and getNextStartedActivity takes them in order.
        for (int i = 0; i < keys.length; i++) {
            tap(settings, keys[i]);
            assertEquals(screens[i].getName(),
                    shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
