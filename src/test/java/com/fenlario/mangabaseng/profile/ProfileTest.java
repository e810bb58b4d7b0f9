/*
 * Checks profile screens. openOwnProfile taps the fifth navigation cell and waits for the
 * signed-in user's bio. texts flattens the whole window's text for contains checks. Tests cover
 * the own profile and another user's, editing name and status through EditProfileActivity's
 * result, answers that arrive late, and password changes. The edit result is passed by hand: the
 * test reads the started intent, launches the edit screen and feeds its result back to main.
 */
package com.fenlario.mangabaseng.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.AdapterView;
import android.widget.EditText;

import com.fenlario.mangabaseng.AppTestCase;
import com.fenlario.mangabaseng.MainActivity;
import com.fenlario.mangabaseng.R;

import org.junit.Test;

import java.util.stream.Stream;

import apphost.AppHost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestCase {

    /** Opens the profile tab, the fifth of the main screen's navigation, and waits for its tabs. */
    private static MainActivity openOwnProfile(MainActivity main) {
        AdapterView<?> navigation = main.findViewById(R.id.navigation);
        // Position 4 is the fifth cell, which opens the fragment tagged "profile".
        navigation.performItemClick(navigation.getChildAt(4), 4, 4);
        AppHost.settle(() -> texts(main).contains("Best detectives in town."));
        return main;
    }

    private static String texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void ownProfileShowsHeaderAndItsThreeTabs() {
        // The header, favorites, history and comments texts each come from separate answers, so
        // all five strings must be present together.
        MainActivity main = openOwnProfile(signIn());
        // each tab loads with its own request: wait until all have shown
        AppHost.settle(() -> Stream.of("reader", "Reading every night", "Night Market Detectives",
                "Blade of the Northern Sky Chapter 2", "The fight in chapter 2 is amazing.").allMatch(texts(main)::contains));
    }

    @Test
    public void anotherUsersPrivateFavoritesShowThePrivateMessage() {
        MainActivity main = signIn();
        // User 3 is quietfan, whose private favorites tab shows the private message in place of
        // the list.
        ProfileFragment.open(main, "3");
        AppHost.settle(() -> Stream.of("Too scary to read at night.", "quietfan\n", "Hollow Tide Chapter 1",
                "This user keeps their favorites private.").allMatch(texts(main)::contains));
    }

    @Test
    public void editedNameAndStatusShowInTheProfileHeader() {
        MainActivity main = openOwnProfile(signIn());
        shadowOf(main).clickMenuItem(R.id.action_edit);
        // Read without taking it off the started list; the same intent is handed to receiveResult
        // later.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        EditProfileActivity edit = AppHost.launchNext(EditProfileActivity.class);
        EditText name = edit.findViewById(R.id.edit_username);
        // The fields fill from the server first, so the test waits before overwriting them.
        AppHost.settle(() -> name.length() > 0);
        name.setText("nightreader");
        ((EditText) edit.findViewById(R.id.edit_status)).setText("Up all night");
        shadowOf(edit).clickMenuItem(R.id.action_save_changes);
        AppHost.settle(edit::isFinishing);
        // Delivers the edit screen's result code and intent to main, which updates the header.
        shadowOf(main).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(texts(main).contains("nightreader\nUp all night\n"));
    }

    /** The screen on top of the profile tab, or null before the tab opens. */
    private static Fragment profileTop(MainActivity main) {
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("profile");
        // The profile tab keeps its screens in a child fragment manager, and the top one sits in
        // the container.
        return tab == null ? null : tab.getChildFragmentManager().findFragmentById(R.id.container);
    }

    /** An edit result before the own details arrive, and leaving another user's profile before its details arrive. */
    @Test
    public void lateDetailsAnswers() {
        MainActivity main = signIn();
        ProfileFragment[] other = new ProfileFragment[1];
        // The server stand-in holds its answers until the block ends
        synchronized (server) {
            AdapterView<?> navigation = main.findViewById(R.id.navigation);
            navigation.performItemClick(navigation.getChildAt(4), 4, 4);
            AppHost.settle(() -> profileTop(main) != null);
            Fragment own = profileTop(main);
            // Request code 1 with a status extra; the header shows it though the own details are
            // still held.
            own.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("status", "Up all night"));
            assertTrue(texts(main).contains("Up all night"));

            ProfileFragment.open(main, "3");
            // Assigns inside the condition so the new top fragment is captured once it differs
            // from own.
            AppHost.settle(() -> (other[0] = (ProfileFragment) profileTop(main)) != own);
            main.onBackPressed();
            // Back detaches the other profile while its answer is still held.
            AppHost.settle(() -> other[0].getActivity() == null);
        }
        // Once the answers are released the detached fragment still fills its user, and the own
        // profile then finishes loading.
        AppHost.settle(() -> !other[0].user.isEmpty());
        AppHost.settle(() -> texts(main).contains("Best detectives in town."));
    }

    /** Fills both password fields and taps the screen's save item. */
    private static void changePassword(ChangePasswordActivity screen, String current, String next) {
        ((EditText) screen.findViewById(R.id.old_password)).setText(current);
        ((EditText) screen.findViewById(R.id.new_password)).setText(next);
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save_changes, 0);
    }

    @Test
    public void changedPasswordIsTheOneThatSignsIn() {
        signIn();
        // Launched with a null intent while signed in as reader, whose password is password123.
        changePassword(AppHost.launch(ChangePasswordActivity.class, null), "password123", "moonlight99");
        AppHost.settle(() -> dialogText().contains("Your password has been changed."));
        // Signing in with the new password keeps the main screen open.
        assertFalse(signIn("reader", "moonlight99").isFinishing());
    }

    @Test
    public void passwordChangeRefusals() {
        signIn();
        ChangePasswordActivity screen = AppHost.launch(ChangePasswordActivity.class, null);
        // An empty current password is refused before any request.
        changePassword(screen, "", "moonlight99");
        assertTrue(dialogText().contains("Please enter your current and your new password."));
        // moon has 4 characters, under the 8 the message asks for; only the wrong-password case
        // needs the server's answer, hence the settle.
        changePassword(screen, "password123", "moon");
        assertTrue(dialogText().contains("at least 8 characters"));
        changePassword(screen, "wrongpass1", "moonlight99");
        AppHost.settle(() -> dialogText().contains("Your password was not changed."));
    }
}
