/*
 * Shows the latest updated manga as a paged list, leaving binding, paging and the empty state to
 * BaseListFragment. initViews makes an empty MangaItemAdapter, and each loadMore sends the
 * "latest" task from the current offset. The answer's "manga" array goes to onDataLoaded, which
 * adds the rows and moves offset past them, and a tap opens that row's manga by its id.
 */
package com.fenlario.mangabaseng.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.adapters.MangaItemAdapter;
import com.fenlario.mangabaseng.data.Manga;
import com.fenlario.mangabaseng.general.ApiRequest;
import com.fenlario.mangabaseng.general.BaseListFragment;
import com.fenlario.mangabaseng.manga.MangaFragment;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Tab 0: the latest updated manga from the "latest" endpoint, a page at a time. A tap opens the
 * manga.
 */
public class HomeFragment extends BaseListFragment<Manga> {

    @Override
    public void onResume() {
        super.onResume();
        toolbar.setTitle(R.string.home_section_title);
    }

    @Override
    protected void initViews() {
        adapter = new MangaItemAdapter(context, new ArrayList<>());
    }

    @Override
    protected void loadMore() {
        // A new request is built on each call, and offset is read then, so the first call asks
        // from 0 and the next from 20 after a full page.
        new ApiRequest(context, "latest") {
            @Override
            public void onResponse(JSONObject response) {
                onDataLoaded(response, "manga");
            }
        }.addParam("offset", offset).execute();
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        MangaFragment.show(backStack, adapter.getItem(position).id);
    }
}
