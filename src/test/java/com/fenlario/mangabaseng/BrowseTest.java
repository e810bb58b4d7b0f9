package com.fenlario.mangabaseng;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.fenlario.mangabaseng.data.Manga;
import com.fenlario.mangabaseng.fragments.HomeFragment;
import com.fenlario.mangabaseng.fragments.TopFragment;
import com.fenlario.mangabaseng.general.BackStackManager;
import com.fenlario.mangabaseng.manga.MangaFragment;
import com.fenlario.mangabaseng.profile.ProfileFragment;
import com.fenlario.mangabaseng.search.GenreSearchFragment;
import com.fenlario.mangabaseng.search.MangaSearchFragment;
import com.fenlario.mangabaseng.search.SearchFragment;
import com.fenlario.mangabaseng.search.UserSearchFragment;

import org.junit.Test;

import apphost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class BrowseTest extends AppTestCase {
    /**
     * Fragment tags in tab order, so index i names the tab that currentTab i selects; the
     * navigation bar uses the same positions.
     */
    private static final String[] TABS = {"home", "directory", "search", "queue", "profile"};

    /** The screen on top of the current tab's own back stack. */
    public static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag(TABS[BackStackManager.currentTab])
                .getChildFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until that screen is on top and shows the text; returns it. */
    public static <T extends Fragment> T showing(MainActivity main, Class<T> screen, String text) {
        // texts reads the view, so a screen that is on top without a view yet keeps the wait going
        // instead of failing it.
        AppHost.settle(() -> screen.isInstance(top(main)) && top(main).getView() != null && texts(top(main)).contains(text));
        return screen.cast(top(main));
    }

    public static String texts(Fragment screen) {
        return AppHost.texts(screen.getView());
    }

    /** Taps the row of the screen's list that shows the text. */
    public static void tap(Fragment screen, String text) {
        AbsListView list = screen.getView().findViewById(R.id.list_view);
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                // Only rows on screen are children, so the child index is offset by the first
                // visible position: child 1 with row 4 first visible is position 5.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        // Rows scrolled out of view are not found either and also end here.
        throw new AssertionError(text + " is not listed");
    }

    private static void selectTab(MainActivity main, int tab) {
        AbsListView navigation = main.findViewById(R.id.navigation);
        // The tab index doubles as position and row id.
        navigation.performItemClick(navigation.getChildAt(tab), tab, tab);
    }

    /** Types the query on the search tab's results tab `tab`; returns that tab's screen. */
    private static <T extends Fragment> T search(MainActivity main, int tab, Class<T> results, String query) {
        selectTab(main, 2);
        // An empty text matches any screen, so this only waits for the search screen to be on top.
        SearchFragment search = showing(main, SearchFragment.class, "");
        ((TabLayout) search.getView().findViewById(R.id.tabs)).getTabAt(tab).select();
        // Settling with an always-true condition gives the tab change a pass before the query is
        // typed.
        AppHost.settle(() -> true);
        ((EditText) search.getView().findViewById(R.id.search_src_text)).setText(query);
        // The results screen is picked by type among the search screen's child fragments; the
        // error names the wanted class when none is there.
        for (Fragment page : search.getChildFragmentManager().getFragments())
            if (results.isInstance(page))
                return results.cast(page);
        throw new AssertionError(results.getSimpleName());
    }

    @Test
    public void homeListsTheLatestFirstAndATapOpensTheManga() {
        MainActivity main = signIn();
        HomeFragment home = showing(main, HomeFragment.class, "Moonlit Bakery");
        // Item 0 of the list is the latest manga, so its title proves the ordering.
        Manga latest = (Manga) ((AbsListView) home.getView().findViewById(R.id.list_view)).getItemAtPosition(0);
        assertEquals("Night Market Detectives", latest.title);
        tap(home, latest.title);
        showing(main, MangaFragment.class, "Three friends solve small crimes between food stalls.");
    }

    @Test
    public void topDownloadsAreRankedByDownloads() {
        MainActivity main = signIn();
        showing(main, HomeFragment.class, "Moonlit Bakery");
        selectTab(main, 1);
        AbsListView list = showing(main, TopFragment.class, "Night Market").getView().findViewById(R.id.list_view);
        // Each row reads rank, title and download count, so 1500 downloads rank above 1200.
        assertEquals("1\nBlade of the Northern Sky\n1500 downloads\n", AppHost.texts(list.getChildAt(0)));
        assertEquals("2\nNight Market Detectives\n1200 downloads\n", AppHost.texts(list.getChildAt(1)));
    }

    @Test
    public void searchByTitleGenreAndUser() {
        MainActivity main = signIn();
        MangaSearchFragment titles = search(main, 0, MangaSearchFragment.class, "moon");
        // Exactly one title matches, shown with its chapter count.
        AppHost.settle(() -> texts(titles).equals("Moonlit Bakery\n3 chapters\n"));
        GenreSearchFragment genres = search(main, 1, GenreSearchFragment.class, "Ro");
        AppHost.settle(() -> texts(genres).contains("2 manga\nRomance\nLove stories.\n2 manga\nHorror\n"));
        UserSearchFragment users = search(main, 2, UserSearchFragment.class, "quiet");
        AppHost.settle(() -> texts(users).contains("quietfan"));
        // Tapping a user row opens that user's profile on the search tab.
        tap(users, "quietfan");
        showing(main, ProfileFragment.class, "quietfan");
    }

    /** Title searches need three characters (genres filter with any length: see searchByTitleGenreAndUser). */
    @Test
    public void twoCharactersSearchNoTitles() {
        MangaSearchFragment manga = search(signIn(), 0, MangaSearchFragment.class, "Mo");
        AppHost.settle(() -> true);
        // The screen shows only the empty-search message, and the loading view is not visible
        // either.
        assertEquals(manga.getString(R.string.empty_manga_search) + "\n", texts(manga));
        assertNotEquals(View.VISIBLE, manga.getView().findViewById(R.id.loading).getVisibility());
    }
}
