/*
 * Lists, page by page, the manga that the "search_by_genre" endpoint returns for one genre id,
 * with the genre's name as the toolbar title. A tapped row opens that manga's detail screen.
 * showForGenre fills both fields before the fragment is shown. initViews binds the id into one
 * request that is reused with a growing offset. Both the id and the name are written to saved
 * state, so the list and the title can be rebuilt after recreation.
 */
package com.fenlario.mangabaseng.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.adapters.MangaItemAdapter;
import com.fenlario.mangabaseng.data.Manga;
import com.fenlario.mangabaseng.general.ApiRequest;
import com.fenlario.mangabaseng.general.BackStackManager;
import com.fenlario.mangabaseng.general.BaseListFragment;
import com.fenlario.mangabaseng.manga.MangaFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class GenreMangaFragment extends BaseListFragment<Manga> {

    public static void showForGenre(BackStackManager backStack, String genreId, String genreName){
        GenreMangaFragment fragment = new GenreMangaFragment();
        fragment.genreId = genreId;
        // The name is used only as the toolbar title in onResume. The id is what the request
        // sends.
        fragment.genreName = genreName;
        backStack.replaceContent(fragment);
    }

    String genreId, genreName;
    private ApiRequest mangaRequest;

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        loadFirstPage();
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        Manga manga = adapter.getItem(position);
        MangaFragment.show(backStack, manga.id);
    }

    @Override
    protected void loadMore() {
        // The same request object serves every page; only the offset from the base list is added
        // before each run.
        mangaRequest.addParam("offset", offset)
                .execute();
    }

    @Override
    protected void initViews() {
        adapter = new MangaItemAdapter(context, new ArrayList<Manga>()){
            @Override
            protected void displayListItem(ViewHolder view, Manga item, int position) {
                super.displayListItem(view, item, position);
                // Rows show the chapter count, formatted through the chapters string resource.
                view.smallText.setText(getString(R.string.chapters, item.chapters_count));
            }
        };
        // genreId is passed when initViews runs, so it has to be set beforehand. Results are read
        // under the key "manga".
        mangaRequest = new ApiRequest(context, "search_by_genre") {
            @Override
            public void onResponse(JSONObject jsonObject) {
                onDataLoaded(jsonObject, "manga");
            }
        }.addParam("genre_id", genreId);
    }

    @Override
    protected void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        genreId = savedState.getString("genre_id");
        // The name is stored under "genre" and the id under "genre_id". These keys must match the
        // ones written in onSaveInstanceState.
        genreName = savedState.getString("genre");
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putString("genre_id", genreId);
        state.putString("genre", genreName);
        super.onSaveInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null genreName would leave the toolbar with no title, since this is the only place a
        // title is set.
        toolbar.setTitle(genreName);
    }
}
