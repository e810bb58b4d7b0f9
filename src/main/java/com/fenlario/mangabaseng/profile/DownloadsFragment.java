/*
 * Lists chapters from the "history" endpoint for the parent profile's user, as the middle tab of
 * ProfileFragment's pager. When the viewer is not the owner and the owner has private downloads,
 * loadMore sends no request. Instead it passes an empty object to onDataLoaded, and the
 * empty-state text is the "private downloads" message chosen in onCreate. Otherwise one reusable
 * request, built in initViews with the user's id, is executed with the current offset.
 */
package com.fenlario.mangabaseng.profile;

import android.os.Bundle;
import android.view.View;

import com.fenlario.mangabaseng.adapters.ChapterItemAdapter;
import com.fenlario.mangabaseng.data.Chapter;
import com.fenlario.mangabaseng.general.ApiRequest;
import com.fenlario.mangabaseng.general.BaseListFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class DownloadsFragment extends BaseListFragment<Chapter> {
    private ProfileFragment profileFragment;
    private ApiRequest historyRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the parent is ProfileFragment, and the parent's user must already be
        // set, because onCreate and initViews both read it.
        this.profileFragment = (ProfileFragment) this.getParentFragment();
        this.hasMore = false;
        this.layoutRes = com.fenlario.mangabaseng.R.layout.fragment_list;

        // is privacy enabled?
        this.emptyMessageRes = !this.profileFragment.user.isMe && this.profileFragment.user.privateDownloads
                ? com.fenlario.mangabaseng.R.string.private_downloads
                : com.fenlario.mangabaseng.R.string.empty_downloads;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadFirstPage();
    }

    @Override
    protected void showEmptyState() {
        if (adapter.getCount() == 0) {
            // Shows emptyMessageRes only when the adapter has no rows.
            this.emptyView.setText(this.emptyMessageRes);
        }
    }

    @Override
    protected void loadMore() {
        // are you allowed to see private list?
        if (!this.profileFragment.user.isMe && this.profileFragment.user.privateDownloads) {
            // No request is made. onDataLoaded gets an object with no "history" field, under the
            // same key a real response would use.
            this.onDataLoaded(new JSONObject(), "history");
            return;
        }

        // Reuses the request from initViews, adding the current offset for this page.
        this.historyRequest.addParam("offset", offset).execute();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    protected void initViews() {
        // do adapter here
        adapter = new ChapterItemAdapter(context, new ArrayList<>()) {
            @Override
            protected void displayListItem(ChapterItemAdapter.ViewHolder holder, final Chapter item, final int position) {
                super.displayListItem(holder, item, position);
                // The large text of each row shows the chapter field of the item.
                holder.bigText.setText(item.chapter);
            }
        };

        // The owner's id is bound once here. loadMore relies on this field being set before it
        // runs.
        this.historyRequest = new ApiRequest(context, "history") {
            @Override
            public void onResponse(JSONObject json) {
                DownloadsFragment.this.onDataLoaded(json, "history");
            }
        }.addParam("profile_id", this.profileFragment.user.id);
    }
}
