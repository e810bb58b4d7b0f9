/*
 * A list screen of the most-downloaded manga. It pages through the top_downloads API request using
 * the base class's offset. Each response goes to onDataLoaded under the manga key, and each row
 * shows a 1-based rank, colored for the top three. Tapping a row opens that manga's page.
 */
package com.fenlario.mangabaseng.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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

public class TopFragment extends BaseListFragment<Manga> {
    private ApiRequest request;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested as soon as the view is created.
        loadFirstPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbar.setTitle(R.string.top_section_title);
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // MangaItemAdapter has no ad slots, so every position holds a real Manga.
        MangaFragment.show(backStack, adapter.getItem(position).id);
    }

    @Override
    protected void loadMore() {
        // The same request object is reused for each page, with only the offset parameter
        // changing.
        request.addParam("offset", offset).execute();
    }

    @Override
    protected void initViews() {
        adapter = new MangaItemAdapter(context, new ArrayList<>(), R.layout.list_item_latest_with_position) {
            @Override
            protected void displayListItem(MangaItemAdapter.ViewHolder viewHolder, Manga manga, int position) {
                super.displayListItem(viewHolder, manga, position);
                viewHolder.smallText.setText(getString(R.string.manga_downloads_count, manga.downloads));
                // The position is zero-based, so the rank shown adds one.
                viewHolder.position.setText(String.valueOf(position + 1));

                // Positions 0, 1 and 2, ranks 1 to 3, are green; every later rank uses the primary
                // text color.
                viewHolder.position.setTextColor(ContextCompat.getColor(mContext, position < 3 ? R.color.successGreen : R.color.primaryTextColor));
            }
        };
        request = new ApiRequest(context, "top_downloads") {
            @Override
            public void onResponse(JSONObject response) {
                // The response is handed to the base class along with the key manga.
                onDataLoaded(response, "manga");
            }
        };
    }
}
