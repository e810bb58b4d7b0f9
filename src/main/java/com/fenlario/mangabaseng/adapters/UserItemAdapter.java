/*
 * Shows users as an avatar image plus a username, without ad slots.
 */
package com.fenlario.mangabaseng.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.data.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UserItemAdapter extends DataAdapter<User, UserItemAdapter.ViewHolder> {
    public UserItemAdapter(Context context, ArrayList<User> users) {
        super(context, users, User.class, ViewHolder.class, R.layout.list_item_user, false);
    }

    @Override
    protected void displayListItem(ViewHolder viewHolder, User user, int position) {
        // Picasso shows avatar_big until the avatar URL loads. fit and centerCrop size the image
        // to the ImageView.
        Picasso.with(getContext())
                .load(user.avatar)
                .placeholder(R.drawable.avatar_big)
                .fit()
                .centerCrop()
                .into(viewHolder.avatar);
        viewHolder.username.setText(user.username);
    }

    /**
     * DataAdapter creates this holder through its public View constructor.
     */
    public static class ViewHolder {
        public ImageView avatar;
        public TextView username;

        public ViewHolder(View view) {
            avatar = view.findViewById(R.id.avatar);
            username = view.findViewById(R.id.username);
        }
    }
}
