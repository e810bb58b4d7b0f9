package com.fenlario.mangabaseng;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.fenlario.mangabaseng.general.ActionReceiver;
import com.fenlario.mangabaseng.user.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apphost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillingTest extends AppTestCase {

    /** The user's points as the server counts them now. */
    private static String serverPoints() {
        UserSession session = UserSession.getInstance(AppHost.app());
        // Emptying dpts first makes the wait below end only once the refresh has brought a new
        // answer; a leftover count would end it at once.
        session.dpts = "";
        session.refreshDpts();
        AppHost.settle(() -> !session.dpts.isEmpty());
        return session.dpts;
    }

    @Test
    public void productsAreListedAndAnUnpaidCheckoutAddsNoPoints() {
        signIn();
        BillingActivity billing = openBilling();
        assertTrue(AppHost.texts(billing.getListView()).startsWith("dpts 10\n$0.10\ndpts 50\n$0.50\n"));
        ListView list = billing.getListView();
        // No markPaid here, so the checkout of the second product goes unpaid and the count stays
        // at 5.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", serverPoints());
    }

    @Test
    public void aPaidPurchaseIsConsumedAndItsPointsSaved() {
        signIn();
        buyPaid("dpts_50", 50);
        // The 5 held plus the 50 bought gives 55.
        assertEquals("55", serverPoints());
    }

    @Test
    public void aWatchedVideoEarnsOnePoint() {
        MainActivity main = signIn();
        ActionReceiver.send(main, "no_dpts", null);
        AppHost.settle(() -> dialogText().contains("watch a video to earn one"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The 5 held plus one point for the video gives 6.
        AppHost.settle(() -> "Thanks for watching! You now have 6 download points.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6", serverPoints());
    }
}
