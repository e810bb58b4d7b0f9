/*
 * Base class for the search tabs. It runs a search whenever a "search" broadcast carries a query
 * under its own task name, and it pages through the results. The task name picks the request
 * endpoint and the layout. Subclasses supply the query parameter name (searchKey), the response
 * key (searchType) and the adapter. searchFor guards, cancels and sends the request, and loadMore
 * repeats the last query at the next offset. The task name and the last query survive recreation
 * through saved state.
 */
package com.fenlario.mangabaseng.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.data.DataStructure;
import com.fenlario.mangabaseng.general.ActionReceiver;
import com.fenlario.mangabaseng.general.ApiRequest;
import com.fenlario.mangabaseng.general.BaseListFragment;

import org.json.JSONObject;

public class SearchResultsFragment<D extends DataStructure> extends BaseListFragment<D> {

    private ApiRequest searchRequest;
    protected String taskName = "", searchKey = "", searchType, searchText = "";
    private SearchFragment parentSearch;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // newInstance sets taskName only as a field, so after recreation it has to come back from
        // saved state before the layout is chosen.
        if (state != null)
            taskName = state.getString("task");
        // The genres task uses the list layout, and every other task uses the grid layout.
        layoutRes = taskName.equals("genres")? R.layout.fragment_list : R.layout.fragment_grid;
        loading = false;
        // The cast requires this fragment to be nested as a child of a SearchFragment.
        // restoreState later uses this reference.
        parentSearch = (SearchFragment) getParentFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // For manga and user tabs, nothing is fetched until a query arrives, so the empty message
        // shows and the loading view is hidden.
        if (!taskName.equals("genres")){
            emptyView.setText(emptyMessageRes);
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    public void searchFor(String query, boolean loadMore){
        // Genres are filtered with any query; other searches need at least three characters
        if (searchRequest != null &&
                (taskName.equals("genres") || query.length() > 2)){
            searchText = query;
            if (!loadMore){
                setLoading(true);
                if (isVisible()){
                    emptyView.setText(null);
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
            // A running request is cancelled before the reused request is sent again, so an older
            // query's call is not left running alongside the new one.
            if(searchRequest.isRunning()) searchRequest.cancel();
            searchRequest.addParam(searchKey, query)
                    .addParam("offset", offset)
                    .execute();
        }
    }

    @Override
    protected void loadMore() {
        searchFor(searchText, true);
    }

    @Override
    protected void initViews() {
        receiver = new ActionReceiver(context, "search") {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast carries a query only under the selected tab's key, so other tabs
                // get null and ignore it.
                String query = intent.getStringExtra(taskName);
                if (query != null) searchFor(query, false);
            }
        };
        searchRequest = new ApiRequest(context, taskName) {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // searchType is read when the response arrives, so a subclass may set it before or
                // after calling super.initViews.
                onDataLoaded(jsonObject, searchType);
            }
        };
    }

    @Override
    protected void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        // Puts this restored instance into the parent's map under its task name, replacing the
        // fresh one SearchFragment.onCreate made.
        parentSearch.fragments.put(taskName, this);
        searchText = savedState.getString("search");
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putString("task", taskName);
        state.putString("search", searchText);
        super.onSaveInstanceState(state);
    }
}
