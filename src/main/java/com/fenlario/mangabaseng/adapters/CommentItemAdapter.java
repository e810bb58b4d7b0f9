package com.fenlario.mangabaseng.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.data.Comment;

import java.util.ArrayList;

/**
 * Comment rows without ad slots. Each row shows the comment and its date; the screens fill the
 * avatar, the username and the title themselves.
 */
public class CommentItemAdapter extends DataAdapter<Comment, CommentItemAdapter.ViewHolder> {
    public CommentItemAdapter(Context context, ArrayList<Comment> comments) {
        this(context, comments, R.layout.list_item_comment);
    }

    public CommentItemAdapter(Context context, ArrayList<Comment> comments, int layout) {
        super(context, comments, Comment.class, ViewHolder.class, layout, false);
    }

    @Override
    protected void displayListItem(ViewHolder viewHolder, Comment comment, int position) {
        viewHolder.comment.setText(comment.comment);
        viewHolder.date.setText(comment.created);
    }

    public static class ViewHolder {
        public ImageView avatar;
        public TextView username, title, comment, date;

        /**
         * DataAdapter builds this reflectively, so it must stay public and take a single View. A
         * row layout without a title leaves title null.
         */
        public ViewHolder(View view) {
            avatar = view.findViewById(R.id.avatar);
            username = view.findViewById(R.id.username);
            title = view.findViewById(R.id.title);
            comment = view.findViewById(R.id.comment);
            date = view.findViewById(R.id.date);
        }
    }
}
