/*
 * User tab of the search screen: it searches users by username and opens the tapped user's
 * profile. The task name from newInstance sets the endpoint and the grid layout in the parent
 * class.
 */
package com.fenlario.mangabaseng.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.adapters.UserItemAdapter;
import com.fenlario.mangabaseng.data.User;
import com.fenlario.mangabaseng.profile.ProfileFragment;

import java.util.ArrayList;

public class UserSearchFragment extends SearchResultsFragment<User> {

    public static UserSearchFragment newInstance(String task){
        UserSearchFragment fragment = new UserSearchFragment();
        fragment.taskName = task;
        return fragment;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        emptyMessageRes = R.string.empty_user_search;
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        User user = adapter.getItem(position);
        // The user's id is all that is passed to the profile screen.
        ProfileFragment.open(backStack, user.id);
    }

    @Override
    protected void initViews() {
        // The query is sent as "username", and results are read from the response's "users" entry.
        searchKey = "username";
        searchType = "users";
        super.initViews();
        adapter = new UserItemAdapter(context, new ArrayList<User>());
    }
}
