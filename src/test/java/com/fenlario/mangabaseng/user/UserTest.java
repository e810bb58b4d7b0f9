/*
 * Checks the sign-in, registration and login reset screens. type fills a field by id. settleCheck
 * waits until a field's check icon carries a filter equal to one built from the colour resource
 * with SRC_ATOP. Registration tests wait for these per-field checks before tapping register;
 * refusals show in dialogs read through dialogText.
 */
package com.fenlario.mangabaseng.user;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenlario.mangabaseng.AppTestCase;
import com.fenlario.mangabaseng.MainActivity;
import com.fenlario.mangabaseng.R;

import org.junit.Test;

import apphost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserTest extends AppTestCase {

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Settles until the field's check icon shows the given colour (green passes, red fails). */
    private static void settleCheck(Activity screen, int icon, int color) {
        // The expected filter is built the same way as the screen's, so the two can be compared
        // with equals.
        PorterDuffColorFilter tint = new PorterDuffColorFilter(ContextCompat.getColor(screen, color),
                PorterDuff.Mode.SRC_ATOP);
        AppHost.settle(() -> tint.equals(((ImageView) screen.findViewById(icon)).getColorFilter()));
    }

    @Test
    public void logInOpensTheSignedInMainScreen() {
        MainActivity main = signIn();
        assertFalse(main.isFinishing());
        assertTrue(UserSession.getInstance(main).isAvailable());
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = AppHost.launch(LoginActivity.class, null);
        type(login, R.id.username_field, "reader");
        // Spaces only count as empty, and the error dialog shows at once.
        type(login, R.id.password_field, "   ");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(dialogText().contains(login.getString(R.string.login_fields_empty_error)));

        type(login, R.id.password_field, "wrongpass");
        login.findViewById(R.id.login_button).performClick();
        String wrong = login.getString(R.string.login_incorrect_error);
        AppHost.settle(() -> dialogText().contains(wrong));
        // After the wrong password no activity starts and no session is kept.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        assertFalse(UserSession.getInstance(login).isAvailable());
    }

    @Test
    public void registerCreatesAnAccountThatCanLogIn() {
        RegisterActivity register = AppHost.launch(RegisterActivity.class, null);
        type(register, R.id.username_field, "inkfan");
        type(register, R.id.email_field, "inkfan@example.com");
        type(register, R.id.password_field, "inkfan123");
        // Username and email checks must turn green before register is tapped.
        settleCheck(register, R.id.uCheck, R.color.successGreen);
        settleCheck(register, R.id.eCheck, R.color.successGreen);
        register.findViewById(R.id.register_button).performClick();
        String done = register.getString(R.string.register_succes);
        AppHost.settle(() -> dialogText().contains(done));
        // Success starts MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());

        // The new account signs in with its password.
        assertFalse(signIn("inkfan", "inkfan123").isFinishing());
    }

    @Test
    public void registerRefusesUntilEveryFieldPasses() {
        RegisterActivity register = AppHost.launch(RegisterActivity.class, null);
        type(register, R.id.username_field, "reader");
        // reader is already taken, so its check turns red.
        settleCheck(register, R.id.uCheck, R.color.failRed);
        type(register, R.id.username_field, "inkfan");
        type(register, R.id.email_field, "inkfan@example.com");
        // Seven characters fail the password check; eight pass, as the end of the test shows.
        type(register, R.id.password_field, "1234567");
        settleCheck(register, R.id.uCheck, R.color.successGreen);
        settleCheck(register, R.id.eCheck, R.color.successGreen);
        settleCheck(register, R.id.pCheck, R.color.failRed);

        register.findViewById(R.id.register_button).performClick();
        assertTrue(dialogText().contains(register.getString(R.string.register_fields_error)));
        // A refused register starts no activity.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        type(register, R.id.password_field, "12345678");
        settleCheck(register, R.id.pCheck, R.color.successGreen);
    }

    @Test
    public void resetLoginSendsTheResetMail() {
        ResetLoginActivity reset = AppHost.launch(ResetLoginActivity.class, null);
        type(reset, R.id.login, "reader@example.com");
        reset.findViewById(R.id.action_save_changes).performClick();
        String sent = reset.getString(R.string.reset_login_success);
        AppHost.settle(() -> dialogText().contains(sent));
    }

    @Test
    public void resetLoginRefusesAnEmptyAndAnUnknownLogin() {
        ResetLoginActivity reset = AppHost.launch(ResetLoginActivity.class, null);
        // Tapping with no login shows the empty message at once.
        reset.findViewById(R.id.action_save_changes).performClick();
        assertTrue(dialogText().contains(reset.getString(R.string.empty_reset_login)));

        // An unknown login is refused only after the server answers, hence the settle.
        type(reset, R.id.login, "nobody");
        reset.findViewById(R.id.action_save_changes).performClick();
        String unknown = reset.getString(R.string.reset_login_fail);
        AppHost.settle(() -> dialogText().contains(unknown));
    }
}
