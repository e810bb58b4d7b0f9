/*
 * Genre tab of the search screen: it searches genres by name and opens the tapped genre's manga
 * list. The task name comes from newInstance and drives the request endpoint and the list layout
 * in the parent class.
 */
package com.fenlario.mangabaseng.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.adapters.GenreItemAdapter;
import com.fenlario.mangabaseng.data.Genre;

import java.util.ArrayList;

public class GenreSearchFragment extends SearchResultsFragment<Genre> {

    public static GenreSearchFragment newInstance(String task){
        GenreSearchFragment fragment = new GenreSearchFragment();
        fragment.taskName = task;
        return fragment;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        emptyMessageRes = R.string.empty_genre_search;
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        Genre genre = adapter.getItem(position);
        // genre.genre is passed as the name, so it becomes the toolbar title of the genre's manga
        // list.
        GenreMangaFragment.showForGenre(backStack, genre.id, genre.genre);
    }

    @Override
    protected void initViews() {
        // searchKey names the query parameter that searchFor sends, and searchType is the response
        // key that onResponse reads. Both are used only once a search runs.
        searchKey = "genre";
        searchType = "genres";
        super.initViews();
        adapter = new GenreItemAdapter(context, new ArrayList<Genre>());
    }
}
