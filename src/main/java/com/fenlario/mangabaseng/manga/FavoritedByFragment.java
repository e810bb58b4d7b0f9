/*
 * Lists the users who have favorited one manga. It pages through the manga_favorites endpoint by
 * offset and hands each response's users array to onDataLoaded. Tapping a user opens that user's
 * profile. The manga id is set by show, kept in the instance state under manga_id, and attached to
 * the request on every page load.
 */
package com.fenlario.mangabaseng.manga;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.adapters.UserItemAdapter;
import com.fenlario.mangabaseng.data.User;
import com.fenlario.mangabaseng.general.ApiRequest;
import com.fenlario.mangabaseng.general.BackStackManager;
import com.fenlario.mangabaseng.general.BaseListFragment;
import com.fenlario.mangabaseng.profile.ProfileFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class FavoritedByFragment extends BaseListFragment<User> {
    private String mangaId;
    private ApiRequest favoritesRequest;

    public static void show(BackStackManager manager, String mangaId) {
        FavoritedByFragment fragment = new FavoritedByFragment();
        fragment.mangaId = mangaId;
        manager.replaceContent(fragment);
    }

    @Override
    public void onViewCreated(View root, Bundle state) {
        super.onViewCreated(root, state);

        loadFirstPage();
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // The click position is used as the adapter index as is, with no header adjustment.
        ProfileFragment.open(backStack, adapter.getItem(position).id);
    }

    @Override
    protected void loadMore() {
        // Both params are added on every call, so each page uses mangaId as it stands at load
        // time, including after restoreState.
        favoritesRequest.addParam("manga_id", mangaId).addParam("offset", offset).execute();
    }

    @Override
    protected void initViews() {
        adapter = new UserItemAdapter(context, new ArrayList<User>());
        // Built without params; loadMore supplies manga_id and offset before each execute.
        favoritesRequest = new ApiRequest(context, "manga_favorites") {
            @Override
            public void onResponse(JSONObject response) {
                onDataLoaded(response, "users");
            }
        };
    }


    @Override
    protected void restoreState(Bundle state) {
        super.restoreState(state);

        mangaId = state.getString("manga_id");
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putString("manga_id", mangaId);

        super.onSaveInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbar.setTitle(R.string.favorited_by);
    }
}
