package apphost;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.fenlario.mangabaseng.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import mangaserver.MangaServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the device and launcher that host the app under Robolectric: it starts the server
 * stand-in where the app's api_url setting points, starts the activities the app asks for, hands
 * the billing stand-in to bindService, lets the main thread run, and reads or pictures a screen.
 */
public final class AppHost {

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The server stand-in on the port of the app's api_url, fresh from the catalogue file. */
    public static MangaServer startServer() {
        int port = URI.create(app().getString(R.string.api_url)).getPort();
        return MangaServer.start(port, Paths.get("stubs/server/data/catalog.json"));
    }

    /** Play's billing service is not on this host: its stand-in answers the billing screen. */
    public static void wireBilling() {
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(StandInBillingService.ACTION).setPackage(StandInBillingService.PACKAGE),
                StandInBillingService.COMPONENT, new StandInBillingService(app()));
    }

    /** Runs the main thread's queue until the condition holds (background work may post to it). */
    public static void settle(BooleanSupplier until) {
        long end = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (until.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("the app did not get there in time");
    }

    /** Starts, as the launcher would, the activity that the app asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launchNext(Class<T> type) {
        settle(() -> {
            Intent next = shadowOf(app()).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(type.getName());
        });
        return launch(type, shadowOf(app()).getNextStartedActivity());
    }

    /** Creates the activity and, unless it finished in onCreate, shows it, as Android does. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (controller.get().isFinishing())
            controller.destroy();
        else
            controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    /** The texts that a screen shows, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** Prints a screen's texts and writes its picture to target/screens/NAME.png. */
    public static void show(String name, View root) throws IOException {
        System.out.println("== " + name + " ==\n" + texts(root));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    public static void show(String name, Activity activity) throws IOException {
        show(name, activity.getWindow().getDecorView());
    }

    public static void show(String name, Dialog dialog) throws IOException {
        show(name, dialog.getWindow().getDecorView());
    }
}
