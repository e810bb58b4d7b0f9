package apphost;

import android.app.Dialog;
import android.widget.AbsListView;
import android.widget.EditText;

import com.fenlario.mangabaseng.MainActivity;
import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import mangaserver.MangaServer;

/**
 * Stands in for a launcher starting the app: with the server stand-in running, it opens
 * MainActivity, which sends a signed-out user to LoginActivity, signs in with an account from
 * stubs/server/data/catalog.json and shows the main screen. It prints each screen's texts and
 * writes its picture under target/screens/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MangaServer server = AppHost.startServer();
        try {
            AppHost.launch(MainActivity.class, null);
            LoginActivity login = AppHost.launchNext(LoginActivity.class);
            AppHost.show("1-login", login);

            ((EditText) login.findViewById(R.id.username_field)).setText("reader");
            ((EditText) login.findViewById(R.id.password_field)).setText("password123");
            login.findViewById(R.id.login_button).performClick();
            MainActivity main = AppHost.launchNext(MainActivity.class);
            Dialog welcome = ShadowDialog.getLatestDialog();
            if (welcome != null && welcome.isShowing()) {
                AppHost.show("2-welcome", welcome);
                welcome.dismiss();
            }
            AbsListView latest = main.findViewById(R.id.list_view);
            AppHost.settle(() -> latest.getCount() > 0);
            AppHost.show("3-main", main);
        } finally {
            server.stop();
        }
    }
}
