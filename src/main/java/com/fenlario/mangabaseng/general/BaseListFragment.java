package com.fenlario.mangabaseng.general;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlario.mangabaseng.MainActivity;
import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.adapters.DataAdapter;
import com.fenlario.mangabaseng.data.DataStructure;
import com.fenlario.mangabaseng.user.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The base of the list screens. A subclass sets its layout, texts and menu in onCreate, makes its
 * adapter, requests and receiver in initViews and requests a page in loadMore. The base binds the
 * list, pages it by offset (the number of rows loaded so far) and shows the loading, empty and
 * content states. The layout holds list_view (a ListView or GridView) and may hold toolbar,
 * refresh, empty_text and loading.
 */
public abstract class BaseListFragment<D extends DataStructure> extends Fragment {
    /**
     * The server answers a page of up to this many rows, so a shorter page is the last one.
     */
    private static final int PAGE_SIZE = 20;

    protected MainActivity backStack;
    protected Context context;
    protected LayoutInflater layoutInflater;
    protected View rootView, headerView, loadingView;
    protected Toolbar toolbar;
    protected AbsListView listView;
    protected CustomSwipeRefresh refreshLayout;
    protected TextView emptyView;
    protected DataAdapter<D, ?> adapter;
    protected ActionReceiver receiver;

    protected int layoutRes = R.layout.fragment_list_refresh_toolbar;
    protected int emptyMessageRes = R.string.empty_list, menuRes, emptyLayoutId, offset;
    protected boolean hasOptionsMenu, swipeEnabled = true, hasMore = true, loading;
    /**
     * The list's footer that holds the emptyLayoutId view, which is hidden while there are rows.
     */
    private FrameLayout emptyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backStack = (MainActivity) getActivity();
        context = backStack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        rootView = inflater.inflate(layoutRes, container, false);
        toolbar = rootView.findViewById(R.id.toolbar);
        listView = rootView.findViewById(R.id.list_view);
        refreshLayout = rootView.findViewById(R.id.refresh);
        emptyView = rootView.findViewById(R.id.empty_text);
        loadingView = rootView.findViewById(R.id.loading);
        return rootView;
    }

    /**
     * Sets up the toolbar, with a back arrow above a tab's first screen, and the pull to refresh.
     * The first time, it restores the saved state and then calls initViews.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (toolbar != null)
            backStack.setupToolbar(toolbar, getFragmentManager().getBackStackEntryCount() > 1);
        setHasOptionsMenu(hasOptionsMenu);
        if (refreshLayout != null) {
            refreshLayout.setEnabled(swipeEnabled);
            refreshLayout.setOnRefreshListener(this::reloadManga);
        }
        if (adapter == null) {
            if (savedInstanceState != null)
                restoreState(savedInstanceState);
            initViews();
        }
    }

    /**
     * Binds the list of a screen that did not bind it in onViewCreated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFirstPage();
    }

    /**
     * The menu goes into the toolbar, which setupToolbar made the action bar; its item clicks come
     * back to onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(menuRes, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (receiver != null)
            receiver.register();
    }

    @Override
    public void onPause() {
        if (receiver != null)
            receiver.unregister();
        super.onPause();
    }

    /**
     * Gets the saved state before initViews, for the subclasses' own fields.
     */
    protected void restoreState(Bundle savedState) {
    }

    /**
     * Makes the adapter, the requests and the receiver, once.
     */
    protected abstract void initViews();

    /**
     * Requests the page that starts at offset; the answer goes to onDataLoaded.
     */
    protected abstract void loadMore();

    /**
     * Binds the list: headerView above the rows, the emptyLayoutId view below them, the taps and
     * the paging. Then it loads the first page, or passes rows kept from before to
     * onLocalDataReady. Both wait for the list's first layout, which puts the header's views into
     * rootView. Does nothing when the list is bound already.
     */
    protected void loadFirstPage() {
        if (listView.getAdapter() != null)
            return;
        if (listView instanceof ListView) {
            ListView list = (ListView) listView;
            if (headerView != null)
                list.addHeaderView(headerView, null, false);
            if (emptyLayoutId != 0) {
                emptyLayout = new FrameLayout(context);
                layoutInflater.inflate(emptyLayoutId, emptyLayout);
                list.addFooterView(emptyLayout, null, false);
            }
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Ad slots are null rows, not items
            if (parent.getItemAtPosition(position) != null)
                onItemClicked(parent, view, position, id);
        });

        // A page that is still on its way (the view was made again meanwhile) is not asked again
        final boolean kept = adapter.getCount() > 0, load = !kept && !loading;
        if (load)
            loading = true;
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (hasMore && !loading && first + visible >= total) {
                    loading = true;
                    loadMore();
                }
            }
        });
        listView.post(() -> {
            if (kept) {
                showContent();
                onLocalDataReady();
            } else if (load)
                loadMore();
        });
    }

    /**
     * Called instead of a load when the view is made again and the adapter still holds rows.
     */
    protected void onLocalDataReady() {
    }

    /**
     * Turns the array under key into rows and moves the offset past them.
     */
    protected void onDataLoaded(JSONObject response, String key) {
        JSONArray rows = response.optJSONArray(key);
        int count = rows == null ? 0 : rows.length();
        offset += count;
        hasMore = count >= PAGE_SIZE;
        loading = false;
        setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        onDataLoaded(rows);
        if (adapter.getCount() == 0)
            showEmptyState();
        else
            showContent();
    }

    /**
     * Adds the rows (null adds none); the adapter puts in its ad slots.
     */
    protected void onDataLoaded(JSONArray rows) {
        adapter.addAll(rows);
    }

    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Pull to refresh: the list again from its first page, unless a page is on its way (its answer
     * ends the refresh).
     */
    protected void reloadManga() {
        if (!loading)
            resetList(true);
    }

    /**
     * Empties the list and starts its paging again; with reload, it loads the first page.
     */
    protected void resetList(boolean reload) {
        offset = 0;
        hasMore = true;
        adapter.clear();
        if (reload) {
            loading = true;
            loadMore();
        }
    }

    /**
     * true begins a load from the first page, so the rows and the paging start again.
     */
    protected void setLoading(boolean loading) {
        if (loading)
            resetList(false);
        this.loading = loading;
    }

    protected void setRefreshing(boolean refreshing) {
        if (refreshLayout != null)
            refreshLayout.setRefreshing(refreshing);
    }

    protected void showEmptyState() {
        if (emptyLayout != null)
            emptyLayout.getChildAt(0).setVisibility(View.VISIBLE);
        else
            emptyView.setText(emptyMessageRes);
    }

    protected void showContent() {
        loadingView.setVisibility(View.GONE);
        if (emptyLayout != null)
            emptyLayout.getChildAt(0).setVisibility(View.GONE);
        else
            emptyView.setText(null);
    }

    /**
     * Adds a banner below the rows; there is none while ads are off.
     */
    protected void showFooter() {
        View banner = AdHelper.createBanner(context);
        if (banner != null && listView instanceof ListView)
            ((ListView) listView).addFooterView(banner, null, false);
    }

    /**
     * The fragment is attached and has its view.
     */
    protected boolean isReady() {
        return isAdded() && getView() != null;
    }

    protected boolean isLoggedIn() {
        return UserSession.getInstance(context).isAvailable();
    }
}
