/*
 * Shows the comments of the profile owned by the parent ProfileFragment as a list, as one tab of
 * that fragment's pager. onCreate reads the parent and sets the layout and the empty-list message.
 * initViews builds the row adapter and a single "comments" request keyed by the parent's user id.
 * That request is reused for each page, and its response goes to onDataLoaded under the "comments"
 * key. Because the request reads the parent's user id, the parent's user has to be loaded before
 * this fragment is created.
 */
package com.fenlario.mangabaseng.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlario.mangabaseng.adapters.CommentItemAdapter;
import com.fenlario.mangabaseng.data.Comment;
import com.fenlario.mangabaseng.general.ApiRequest;
import com.fenlario.mangabaseng.general.BaseListFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentsFragment extends BaseListFragment<Comment> {
    private ProfileFragment profileFragment;
    private ApiRequest commentRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent is cast without a check, so this fragment only works when nested in a
        // ProfileFragment; any other parent throws ClassCastException here.
        this.profileFragment = (ProfileFragment) this.getParentFragment();
        this.layoutRes = com.fenlario.mangabaseng.R.layout.fragment_list;
        this.hasMore = false;
        this.emptyMessageRes = com.fenlario.mangabaseng.R.string.empty_comments;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadFirstPage();
    }

    @Override
    protected void showEmptyState() {
        // The message is set only when the adapter holds no rows, so a loaded list never shows the
        // empty text.
        if (adapter.getCount() == 0) {
            this.emptyView.setText(this.emptyMessageRes);
        }
    }

    @Override
    protected void loadMore() {
        // The same request object built in initViews is executed again, with the current offset
        // added as its "offset" parameter.
        this.commentRequest.addParam("offset", offset).execute();
    }

    /**
     * Does not call super, so visibility hints from the pager have no effect on this fragment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    protected void initViews() {
        // do adapter here
        adapter = new CommentItemAdapter(context, new ArrayList<Comment>(),
                com.fenlario.mangabaseng.R.layout.user_comments_list_item) {

            @Override
            protected void displayListItem(CommentItemAdapter.ViewHolder holder, final Comment item, final int position) {
                super.displayListItem(holder, item, position);

                // set data
                holder.title.setText(item.title);
                // Tapping a row's title opens the manga with the comment's mangaId on this
                // fragment's back stack.
                holder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        com.fenlario.mangabaseng.manga.MangaFragment.show(CommentsFragment.this.backStack, item.mangaId);
                    }
                });
            }
        };

        // profile_id is fixed when the request is built, from the parent's user at that moment.
        // ProfileFragment only creates the tabs after its user is loaded.
        this.commentRequest = new ApiRequest(context, "comments") {
            @Override
            public void onResponse(JSONObject json) {
                CommentsFragment.this.onDataLoaded(json, "comments");
            }
        }.addParam("profile_id", this.profileFragment.user.id);
    }
}
