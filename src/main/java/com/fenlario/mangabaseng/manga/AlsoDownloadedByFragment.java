/*
 * Shows a paged list of manga from the "recommend" endpoint for one manga id, and opens a manga's
 * detail screen when a row is tapped. showForManga stores the id in a field and swaps the fragment
 * in. initViews builds the adapter and one reusable request that carries the id. onViewCreated
 * starts the first load, and each later page reuses that same request with the current offset.
 */
package com.fenlario.mangabaseng.manga;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.adapters.MangaItemAdapter;
import com.fenlario.mangabaseng.data.Manga;
import com.fenlario.mangabaseng.general.ApiRequest;
import com.fenlario.mangabaseng.general.BackStackManager;
import com.fenlario.mangabaseng.general.BaseListFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class AlsoDownloadedByFragment extends BaseListFragment<Manga> {

    public static void showForManga(BackStackManager backStack, String mangaId){
        AlsoDownloadedByFragment fragment = new AlsoDownloadedByFragment();
        fragment.mangaId = mangaId;
        backStack.replaceContent(fragment);
    }

    private String mangaId;
    private ApiRequest mangaRequest;

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        loadFirstPage();
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds only items already loaded, so position always indexes a fetched manga
        // whose id opens its detail screen.
        Manga manga = adapter.getItem(position);
        MangaFragment.show(backStack, manga.id);
    }

    @Override
    protected void loadMore() {
        mangaRequest.addParam("offset", offset)
                .execute();
    }

    @Override
    protected void initViews() {
        adapter = new MangaItemAdapter(context, new ArrayList<Manga>()){
            @Override
            protected void displayListItem(ViewHolder view, Manga item, int position) {
                super.displayListItem(view, item, position);
                // Overrides the default row text to show the chapter count, formatted through the
                // chapters string resource.
                view.smallText.setText(getString(R.string.chapters, item.chapters_count));
            }
        };

        // The id is read when initViews runs, so mangaId must already be set by showForManga or
        // restoreState by then. Responses are handed to the base list with the key "manga".
        mangaRequest = new ApiRequest(context, "recommend") {
            @Override
            public void onResponse(JSONObject jsonObject) {
                onDataLoaded(jsonObject, "manga");
            }
        }.addParam("manga_id", mangaId);
    }

    @Override
    protected void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        mangaId = savedState.getString("manga_id");
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // The id lives only in a field, not in fragment arguments, so this key is the only way it
        // survives recreation; restoreState reads the same key.
        state.putString("manga_id", mangaId);
        super.onSaveInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbar.setTitle(R.string.also_downloaded_by);
    }
}
