package com.fenlario.mangabaseng;

import android.app.Dialog;
import android.widget.EditText;

import com.android.vending.billing.StandInBillingService;
import com.fenlario.mangabaseng.general.AdHelper;
import com.fenlario.mangabaseng.general.AppUtils;
import com.fenlario.mangabaseng.general.BackStackManager;
import com.fenlario.mangabaseng.general.QueueDatabase;
import com.fenlario.mangabaseng.general.QueueManager;
import com.fenlario.mangabaseng.user.LoginActivity;
import com.fenlario.mangabaseng.user.UserSession;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import apphost.AppHost;
import mangaserver.MangaServer;

/**
 * Each test starts with the server stand-in fresh from its catalogue and the app's process-wide
 * state as at a new start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected MangaServer server;

    @Before
    public void startApp() throws Exception {
        for (Class<?> type : new Class<?>[]{UserSession.class, QueueManager.class, QueueDatabase.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        BackStackManager.currentTab = 0;
        AdHelper.adsEnabled = true;
        AppUtils.leastVersionCode = 0;
        server = AppHost.startServer();
        // Picasso 2.5.2 averages transformed bitmaps over the decoded count. The host clears
        // background loopers when a test ends, which can drop the first "decoded" message; the
        // "transformed" one after it then divides by zero and kills Picasso's stats thread.
        Picasso picasso = Picasso.with(AppHost.app());
        Field stats = Picasso.class.getDeclaredField("stats");
        stats.setAccessible(true);
        Method decoded = stats.getType().getDeclaredMethod("performBitmapDecoded", long.class);
        decoded.setAccessible(true);
        decoded.invoke(stats.get(picasso), 0L);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in from the login screen and returns the main screen that it opens. */
    protected MainActivity signIn(String username, String password) {
        LoginActivity login = AppHost.launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.username_field)).setText(username);
        ((EditText) login.findViewById(R.id.password_field)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return AppHost.launchNext(MainActivity.class);
    }

    protected MainActivity signIn() {
        return signIn("reader", "password123");
    }

    /** Opens the purchase screen and waits until it lists the products. */
    protected static BillingActivity openBilling() {
        AppHost.wireBilling();
        BillingActivity billing = AppHost.launch(BillingActivity.class, null);
        AppHost.settle(() -> billing.getListView().getCount() == 3);
        return billing;
    }

    /**
     * Buys the product as the app does, paid only because this test's own markPaid says so: the
     * purchase screen consumes it and the server saves the order, which makes the account ad-free.
     */
    protected static void buyPaid(String sku, int points) {
        StandInBillingService.markPaid(sku);
        openBilling();
        AppHost.settle(() -> dialogText().contains("You got " + points + " download points."));
    }

    /** The texts of the dialog shown last, or "" when none shows. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? AppHost.texts(dialog.getWindow().getDecorView()) : "";
    }
}
