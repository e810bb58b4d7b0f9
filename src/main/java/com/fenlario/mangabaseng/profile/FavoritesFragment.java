/*
 * Shows the parent profile's favorite manga as a grid, as the first tab of ProfileFragment's
 * pager, and opens a manga when an item is tapped. The privacy rule matches the downloads tab:
 * another user's private favorites are never requested. onDataLoaded then gets an empty object,
 * and the empty-state text is the private message. Otherwise one request, built in initViews with
 * the owner's id, is executed per page with the current offset.
 */
package com.fenlario.mangabaseng.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenlario.mangabaseng.adapters.MangaItemAdapter;
import com.fenlario.mangabaseng.data.Manga;
import com.fenlario.mangabaseng.general.ApiRequest;
import com.fenlario.mangabaseng.general.BaseListFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class FavoritesFragment extends BaseListFragment<Manga> {
    private ProfileFragment profileFragment;
    private ApiRequest favoritesRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.profileFragment = (ProfileFragment) this.getParentFragment();
        // A grid layout, where the comments and downloads tabs use fragment_list.
        this.layoutRes = com.fenlario.mangabaseng.R.layout.fragment_grid;

        // is privacy enabled?
        this.emptyMessageRes = !this.profileFragment.user.isMe && this.profileFragment.user.privateFavorites
                ? com.fenlario.mangabaseng.R.string.private_favorites
                : com.fenlario.mangabaseng.R.string.empty_favorites;

        this.hasMore = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadFirstPage();
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes the adapter, and the manga's id is pushed on the shared back
        // stack.
        com.fenlario.mangabaseng.manga.MangaFragment.show(backStack, this.adapter.getItem(position).id);
    }

    @Override
    protected void showEmptyState() {
        // The chosen message, private or plain empty, appears only when no items were loaded.
        if (adapter.getCount() == 0) {
            this.emptyView.setText(this.emptyMessageRes);
        }
    }

    @Override
    protected void loadMore() {
        // are you allowed to see private list?
        if (!this.profileFragment.user.isMe && this.profileFragment.user.privateFavorites) {
            // Skips the network for a private list of someone else. The empty object carries no
            // "favorites" data.
            this.onDataLoaded(new JSONObject(), "favorites");
            return;
        }

        // The request built in initViews is reused for every page, with the current offset
        // added each time.
        this.favoritesRequest.addParam("offset", offset).execute();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    protected void initViews() {
        // do adapter here
        adapter = new MangaItemAdapter(context, new ArrayList<Manga>()) {
            @Override
            protected void displayListItem(MangaItemAdapter.ViewHolder holder, final Manga item, final int position) {
                super.displayListItem(holder, item, position);
                // The small text under each cover shows the item's created field.
                holder.smallText.setText(item.created);
            }
        };

        // Built once per view. profile_id comes from the parent's user, which must be loaded
        // before the tabs exist.
        this.favoritesRequest = new ApiRequest(context, "favorites") {
            @Override
            public void onResponse(JSONObject json) {
                FavoritesFragment.this.onDataLoaded(json, "favorites");
            }
        }.addParam("profile_id", this.profileFragment.user.id);
    }
}
