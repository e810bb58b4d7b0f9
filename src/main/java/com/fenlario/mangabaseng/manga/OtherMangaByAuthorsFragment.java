/*
 * Shows a paged list of manga from the "other_manga" endpoint for one manga id, and opens the
 * tapped manga's detail screen. showForManga puts the id in a field before the fragment is swapped
 * in. initViews turns it into a single request that is reused for every page. The id round-trips
 * through saved state under "manga_id", because nothing else keeps it across recreation.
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

public class OtherMangaByAuthorsFragment extends BaseListFragment<Manga> {

    public static void showForManga(BackStackManager backStack, String mangaId){
        OtherMangaByAuthorsFragment fragment = new OtherMangaByAuthorsFragment();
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
        Manga manga = adapter.getItem(position);
        MangaFragment.show(backStack, manga.id);
    }

    @Override
    protected void loadMore() {
        // Reuses the one request built in initViews and adds the offset held by the base list, so
        // every page asks for the same manga id.
        mangaRequest.addParam("offset", offset)
                .execute();
    }

    @Override
    protected void initViews() {
        adapter = new MangaItemAdapter(context, new ArrayList<Manga>()){
            @Override
            protected void displayListItem(ViewHolder view, Manga item, int position) {
                super.displayListItem(view, item, position);
                // Each row's small text shows the chapter count instead of the adapter's default.
                view.smallText.setText(getString(R.string.chapters, item.chapters_count));
            }
        };

        // mangaId is passed when this runs, so it must already be set by showForManga or
        // restoreState. The response is handed on with the key "manga".
        mangaRequest = new ApiRequest(context, "other_manga") {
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
        state.putString("manga_id", mangaId);
        super.onSaveInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set in onResume, so it is applied again each time the fragment comes back
        // to the front.
        toolbar.setTitle(R.string.other_manga_by_authors);
    }
}
