/*
 * Shows a paged list of comments for one manga and lets the user post a new one. show stores the
 * manga id on a new instance. initViews then builds the adapter and two API requests bound to that
 * id. loadMore pages through manga_comments by offset and hands each response's comments array to
 * onDataLoaded. A successful post clears the input, resets the list and reloads. The id is saved
 * to and restored from the instance state under manga_id, and navigation is hidden while the
 * screen is resumed.
 */
package com.fenlario.mangabaseng.manga;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.adapters.CommentItemAdapter;
import com.fenlario.mangabaseng.data.Comment;
import com.fenlario.mangabaseng.general.AdHelper;
import com.fenlario.mangabaseng.general.ApiRequest;
import com.fenlario.mangabaseng.general.BackStackManager;
import com.fenlario.mangabaseng.general.BaseListFragment;
import com.fenlario.mangabaseng.profile.ProfileFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentsFragment extends BaseListFragment<Comment> {
    private String mangaId;
    private EditText commentField;
    private ApiRequest commentsRequest, postRequest;

    /**
     * The id set here is read when initViews builds the requests, and onSaveInstanceState keeps it
     * when the fragment is recreated.
     */
    public static void show(BackStackManager manager, String mangaId) {
        CommentsFragment fragment = new CommentsFragment();
        fragment.mangaId = mangaId;
        manager.replaceContent(fragment);
    }

    /**
     * Runs only after the server reports success, so a failed post leaves the typed text in the
     * field for another try.
     */
    private void onCommentPosted() {
        commentField.setText(null);
        Toast.makeText(context, R.string.comment_success, Toast.LENGTH_LONG).show();
        resetList(true);
        AdHelper.showInterstitial(context);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        layoutRes = R.layout.fragment_comments;
        emptyMessageRes = R.string.empty_comments;
    }

    @Override
    public void onViewCreated(View root, Bundle state) {
        super.onViewCreated(root, state);

        loadFirstPage();

        commentField = (EditText) root.findViewById(R.id.comment_field);

        ImageButton postButton = (ImageButton) root.findViewById(R.id.comment_button);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed so input made only of whitespace counts as empty and gets the error
                // toast instead of a request.
                String post = commentField.getText().toString().trim();

                if (!post.isEmpty())
                    postRequest.addParam("comment", post).execute();
                else
                    Toast.makeText(context, R.string.empty_comment_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void loadMore() {
        // Each page request carries the current offset; manga_id was attached once, when the
        // request was built in initViews.
        commentsRequest.addParam("offset", offset).execute();
    }

    @Override
    protected void initViews() {
        adapter = new CommentItemAdapter(context, new ArrayList<Comment>()) {
            @Override
            protected void displayListItem(ViewHolder holder, final Comment comment, int position) {
                super.displayListItem(holder, comment, position);

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProfileFragment.open(backStack, comment.userId);
                    }
                };

                Picasso.with(mContext).load(comment.avatar).placeholder(R.drawable.ic_action_profiles).error(R.drawable.ic_action_profiles).fit().centerCrop().into(holder.avatar);
                holder.username.setText(comment.username);

                holder.avatar.setOnClickListener(clickListener);
                holder.username.setOnClickListener(clickListener);
            }
        };

        // The manga_id parameter takes mangaId's value when this line runs, so show or
        // restoreState must already have set it.
        commentsRequest = new ApiRequest(context, "manga_comments") {
            @Override
            public void onResponse(JSONObject response) {
                onDataLoaded(response, "comments");
            }
        }.addParam("manga_id", mangaId).addParam("offset", offset);

        postRequest = new ApiRequest(context, "post_comment") {
            @Override
            public void onResponse(JSONObject response) {
                // Only a successful response changes the screen: the field is cleared, the refresh
                // indicator is shown and reloadManga is called.
                if (isSuccess()) {
                    onCommentPosted();
                    refreshLayout.setRefreshing(true);
                    reloadManga();
                }
            }
        }.addParam("manga_id", mangaId);
    }

    @Override
    protected void restoreState(Bundle state) {
        super.restoreState(state);

        // Reads the id that onSaveInstanceState stored under the same key.
        mangaId = state.getString("manga_id");
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putString("manga_id", mangaId);

        super.onSaveInstanceState(state);
    }

    @Override
    public void onPause() {
        // Navigation is hidden in onResume, so it must be shown again before leaving.
        backStack.setNavigationVisible(true);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        backStack.setNavigationVisible(false);
        toolbar.setTitle(R.string.comments);
    }
}
