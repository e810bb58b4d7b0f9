/*
 * Unit checks of the data parsers and the genre list adapter that need no server. Both insert
 * placeholder rows among the parsed ones, and the tests pin where those placeholders fall and how
 * missing JSON fields come out.
 */
package com.fenlario.mangabaseng.data;

import com.fenlario.mangabaseng.adapters.GenreItemAdapter;
import com.fenlario.mangabaseng.general.AdHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import apphost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private static JSONArray genres(int first, int n) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = first; i < first + n; i++)
            rows.put(new JSONObject().put("genre", "g" + i));
        return rows;
    }

    @After
    public void adsOn() {
        // The adapter reads this static flag and this class does not extend AppTestCase, so the
        // flag cleared by adSlots is restored here.
        AdHelper.adsEnabled = true;
    }

    /** A null row after every fifth, counted from the rows held before (ads on); none with ads off. */
    @Test
    public void adSlots() throws Exception {
        GenreItemAdapter adapter = new GenreItemAdapter(AppHost.app(), new ArrayList<>());
        adapter.addAll(genres(0, 10));
        // Rows 0 to 4, a null at 5, rows 5 to 9 at 6 to 10 and a null at 11 make 12.
        assertEquals(12, adapter.getCount());
        assertTrue(adapter.getItem(5) == null && adapter.getItem(11) == null);
        adapter.addAll(genres(10, 3));
        // Three more rows after the 12 held add a null at the end, giving 16.
        assertEquals(16, adapter.getCount());
        assertNull(adapter.getItem(15));
        adapter.replaceAll(new ArrayList<>(Arrays.asList(Genre.Genres(genres(0, 3)))));
        // Three rows alone get no slot.
        assertEquals(3, adapter.getCount());
        AdHelper.adsEnabled = false;
        adapter = new GenreItemAdapter(AppHost.app(), new ArrayList<>());
        adapter.addAll(genres(0, 10));
        assertEquals(10, adapter.getCount());
    }

    @Test
    public void parsing() throws Exception {
        Genre[] genres = Genre.Genres(genres(0, 12));
        // Empty genres at 4 and 9 push g4 to index 5, so 12 rows give 14.
        assertEquals(14, genres.length);
        assertTrue(genres[4].isEmpty() && genres[9].isEmpty());
        assertEquals("g4", genres[5].genre);
        genres = Genre.Genres(genres(0, 9));
        assertTrue(genres.length == 11 && genres[9].isEmpty());
        assertEquals("g8", genres[10].genre);
        assertEquals(0, Genre.Genres(null).length);
        ArrayList<User> users = User.Users(new JSONArray("[{},{},{},{},{},{},{}]"));
        // Seven users gain one empty user, at index 5.
        assertTrue(users.size() == 8 && users.get(5).isEmpty());

        assertTrue(new Manga(null).isEmpty() && new Manga(null).title == null);
        Manga bare = new Manga(new JSONObject("{\"genres\":[\"A\",\"B\"],\"genre_id\":[\"1\"]}"));
        assertTrue(bare.comments_count == null && bare.chapters_count == null);
        // genre_id shorter than genres is padded with empty strings to the same length.
        assertEquals("", bare.genresId[1]);
        assertEquals(0, bare.chapters.length);
        // Without a genres key the field stays null.
        assertNull(new Manga(new JSONObject()).genres);
        assertEquals(0, Chapter.Chapters(null).length);
    }
}
