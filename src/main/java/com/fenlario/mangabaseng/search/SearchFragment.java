/*
 * Hosts the search screen: one SearchView above three tabs (manga, genres, users), each backed by
 * a SearchResultsFragment. onCreate builds the three results fragments and keys them by task name.
 * The pager takes its pages from that map. Every change to the query text is broadcast together
 * with the key of the selected tab, and only the results fragment whose task name matches that key
 * runs a search. The query text and selected tab are saved and put back once the views exist.
 */
package com.fenlario.mangabaseng.search;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenlario.mangabaseng.MainActivity;
import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.general.ActionReceiver;

import java.util.HashMap;

public class SearchFragment extends Fragment {

    protected HashMap<String, SearchResultsFragment> fragments = new HashMap<>();
    private MainActivity activity;
    /**
     * Index order must match the pager positions, because onQueryTextChange picks the key by the
     * selected tab index. For example, tab 1 gives "genres".
     */
    private String[] tabKeys = {"search_by_title", "genres", "search_users"};

    private EditText searchField;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        super.onCreateView(inflater, container, state);
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        activity = (MainActivity) getActivity();
        // Each map key equals the task name given to its fragment, so the broadcast key, the map
        // key and the receiver's extra name all line up. SearchResultsFragment.restoreState
        // overwrites these entries with restored instances.
        fragments.put("search_by_title", MangaSearchFragment.newInstance("search_by_title"));
        fragments.put("genres", GenreSearchFragment.newInstance("genres"));
        fragments.put("search_users", UserSearchFragment.newInstance("search_users"));
    }

    public void setupSearchView(SearchView searchView){
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(false);
        searchView.setFocusableInTouchMode(true);

        searchView.findViewById(R.id.search_mag_icon).setVisibility(View.GONE);

        searchField = (EditText) searchView.findViewById(R.id.search_src_text);
        searchField.setHintTextColor(ContextCompat.getColor(activity, R.color.primaryLightColor));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView. Searches are already
                // sent on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Broadcast the query to the results fragment of the selected tab
                ActionReceiver.send(getContext(), "search", tabKeys[tabLayout.getSelectedTabPosition()], query);
                return false;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        setupSearchView((SearchView) view.findViewById(R.id.searchView));

        SearchPagerAdapter pagerAdapter = new SearchPagerAdapter(getChildFragmentManager());

        viewPager = (ViewPager) view.findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps all three results fragments created when they are
        // off-screen, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // This runs after onViewCreated, so searchField and viewPager already exist when they are
        // restored.
        if (state != null){
            searchField.setText(state.getString("search"));
            viewPager.setCurrentItem(state.getInt("task"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putString("search", searchField.getText().toString());
        // The tab position is stored as "task" and given back to setCurrentItem, so the same tab
        // reopens.
        state.putInt("task", tabLayout.getSelectedTabPosition());
        super.onSaveInstanceState(state);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Clearing the support action bar whenever this page becomes visible lets the layout's own
        // SearchView act as the top bar. onResume does the same thing for returns to the screen.
        if (menuVisible)
            activity.setSupportActionBar(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setSupportActionBar(null);
    }

    /**
     * Pages come from the fragments map filled in onCreate, so the map must be populated before
     * any page is requested.
     */
    public class SearchPagerAdapter extends FragmentPagerAdapter {

        SearchPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0: return fragments.get("search_by_title");
                case 1: return fragments.get("genres");
                case 2: return fragments.get("search_users");
            }
            // Positions outside 0 to 2 yield null. getCount() fixes the count at 3, so none are asked
            // for.
            return null;
        }

        @Override
        public int getCount() {
            // Must stay equal to tabKeys.length and to the cases in getItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position){
                // Titles follow the same position order as getItem and tabKeys, upper-cased with
                // the default locale.
                case 0: return SearchFragment.this.getString(R.string.manga).toUpperCase();
                case 1: return SearchFragment.this.getString(R.string.genre).toUpperCase();
                case 2: return SearchFragment.this.getString(R.string.user).toUpperCase();
            }
            return null;
        }
    }
}
