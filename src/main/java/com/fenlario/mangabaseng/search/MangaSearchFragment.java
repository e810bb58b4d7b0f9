/*
 * Manga tab of the search screen: it searches manga by title, shows them with their chapter
 * counts, and opens a detail screen on tap. The task name set in newInstance picks the request
 * endpoint and the grid layout in SearchResultsFragment.
 */
package com.fenlario.mangabaseng.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.adapters.MangaItemAdapter;
import com.fenlario.mangabaseng.data.Manga;
import com.fenlario.mangabaseng.manga.MangaFragment;

import java.util.ArrayList;

public class MangaSearchFragment extends SearchResultsFragment<Manga> {

    public static MangaSearchFragment newInstance(String task){
        MangaSearchFragment fragment = new MangaSearchFragment();
        fragment.taskName = task;
        return fragment;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Set after super.onCreate. The parent shows this message in onViewCreated, which runs
        // later, for every task except "genres".
        emptyMessageRes = R.string.empty_manga_search;
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        Manga manga = adapter.getItem(position);
        MangaFragment.show(backStack, manga.id);
    }

    @Override
    protected void initViews() {
        // The query is sent as "title", and results are read from the response's "manga" entry.
        searchKey = "title";
        searchType = "manga";
        super.initViews();
        adapter = new MangaItemAdapter(context, new ArrayList<Manga>()){
            @Override
            protected void displayListItem(ViewHolder view, Manga item, int position) {
                super.displayListItem(view, item, position);
                // The small text under each item is replaced with its chapter count.
                view.smallText.setText(getString(R.string.chapters, item.chapters_count));
            }
        };
    }
}
