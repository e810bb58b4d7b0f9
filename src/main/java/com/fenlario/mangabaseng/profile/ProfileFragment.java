/*
 * Shows a user's profile: a header with title, avatar and status, and a three-tab pager of
 * favorites, downloads and comments child fragments. open() passes the profile id as an argument,
 * and setArguments copies it into profileId; an empty id marks the viewer's own profile.
 * onActivityCreated restores the user from saved state, or fetches "profile_details". The header
 * and tabs are bound from that response or from onResume, and only once the user is non-empty,
 * because each tab reads user.id from this fragment. Edits come back through onActivityResult.
 */
package com.fenlario.mangabaseng.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlario.mangabaseng.MainActivity;
import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.data.User;
import com.fenlario.mangabaseng.general.ApiRequest;
import com.fenlario.mangabaseng.general.BackStackManager;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    private View rootView;
    private MainActivity mainActivity;
    /**
     * Text views of the three custom tabs. Index 0 is favorites, 1 history and 2 comments,
     * matching ProfilePagerAdapter positions.
     */
    TextView[] tabIcons;
    TabLayout tabLayout;
    private Toolbar toolbar;
    private TextView statusText;

    /**
     * Empty means the viewer's own profile. The options menu and setupToolbar both branch on
     * isEmpty().
     */
    protected String profileId = "";

    /**
     * Starts from User(null). onActivityCreated fetches details whenever user.isEmpty() holds.
     */
    public User user = new User(null);

    public static void open(BackStackManager backStackManager, String profileId) {
        Bundle args = new Bundle();
        args.putString("profile_id", profileId);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        backStackManager.replaceContent(fragment);
    }

    private void setupTabs() {
        // Create the adapter that will return a fragment for each of the three tabs.
        ProfilePagerAdapter mProfilePagerAdapter = new ProfilePagerAdapter(this.getChildFragmentManager());

        // Set up the ViewPager with the sections adapter.
        ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.container);
        mViewPager.setAdapter(mProfilePagerAdapter);
        // The offscreen limit equals the page count, 3, so all tabs stay alive and each loads its
        // data once instead of being rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(mProfilePagerAdapter.getCount());

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // setupWithViewPager has just created one tab per adapter page, so these arrays have 3
        // slots and the loop below, bounded by the adapter count, stays in range.
        LinearLayout[] tabHolder = new LinearLayout[tabLayout.getTabCount()];
        ImageView[] tabIconImages = new ImageView[tabLayout.getTabCount()];
        tabIcons = new TextView[tabLayout.getTabCount()];

        for (int i = 0; i < mProfilePagerAdapter.getCount(); i++) {
            tabHolder[i] = (LinearLayout) LayoutInflater.from(this.getContext()).inflate(R.layout.custom_tablayout, null);
            tabIconImages[i] = (ImageView) tabHolder[i].findViewById(R.id.tab_icon);
            tabIconImages[i].setImageResource(mProfilePagerAdapter.getTabIcon(i));
            tabIcons[i] = (TextView) tabHolder[i].findViewById(R.id.tab_text);
            // getTabAt(i) exists for every i here because the tab count equals the adapter count.
            tabLayout.getTabAt(i).setCustomView(tabHolder[i]);
        }
    }

    private void bindProfileHeader() {
        // Nothing is bound while the user is still empty. The profile_details response calls this
        // again once the data arrives.
        if (!user.isEmpty()) {
            // set toolbar.
            toolbar.setTitle(user.username);

            // create ui for the details
            ImageView avatarImg = (ImageView) rootView.findViewById(R.id.avatar);
            // Picasso shows avatar_big while loading and if loading fails, and scales the image to
            // fill the view, cropping the centre.
            Picasso.with(this.getContext())
                    .load(user.avatar)
                    .placeholder(R.drawable.avatar_big)
                    .error(R.drawable.avatar_big)
                    .fit()
                    .centerCrop()
                    .into(avatarImg);

            // set status
            statusText = (TextView) rootView.findViewById(R.id.status);
            statusText.setText(user.status);

            // create the tab view
            this.setupTabs();

            // assign tab text.
            tabIcons[0].setText(user.favoritesCount);
            tabIcons[1].setText(user.historyCount);
            tabIcons[2].setText(user.commentsCount);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout is inflated, and the toolbar and status looked up, only when getView()
        // returns null.
        this.rootView = this.getView();
        if (this.rootView == null) {
            // inflate view
            this.rootView = inflater.inflate(R.layout.fragment_profile, container, false);

            // bind the toolbar and the status
            toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            statusText = (TextView) rootView.findViewById(R.id.status);
        }

        // The second argument is true when a profile id was given, that is, for a profile other
        // than the viewer's own.
        this.mainActivity.setupToolbar(toolbar, !profileId.isEmpty());
        toolbar.setTitle(user.username);
        // Makes onCreateOptionsMenu run, where the menu is chosen by profileId and user.isMe.
        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Result from edit
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled. Only fields present
        // as extras are updated. statusText is looked up with the view, so the header need not
        // have been bound.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // updated
            if (data.hasExtra("username")) {
                user.username = data.getStringExtra("username");
                // The toolbar was found in onCreateView, so the title can be updated even if the
                // header has not been bound.
                toolbar.setTitle(user.username);
            }

            if (data.hasExtra("status")) {
                user.status = data.getStringExtra("status");
                statusText.setText(user.status);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be MainActivity; onCreateView uses it to set up the toolbar.
        this.mainActivity = (MainActivity) this.getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears first so items left by a previous fragment do not stay. The profile menu is added
        // only for the own profile or a loaded user with isMe.
        menu.clear();

        if (profileId.isEmpty() || user.isMe) {
            menuInflater.inflate(R.menu.menu_profile, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Passes this fragment itself to EditProfileActivity.start, so a result can be delivered
        // to onActivityResult.
        if (id == R.id.action_edit) {
            // create edit profile
            EditProfileActivity.start(this);
        } else if (id == R.id.action_settings) {
            SettingsActivity.start(this.getContext());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores what onSaveInstanceState stored, so a recreated fragment with a loaded user
        // skips the network request.
        if (savedInstanceState != null) {
            user = (User) savedInstanceState.getSerializable("user");
            profileId = savedInstanceState.getString("profile_id");
        }

        // do update
        if (user.isEmpty()) {
            new ApiRequest(this.getContext(), "profile_details") {
                @Override
                public void onResponse(JSONObject json) {
                    // The user is replaced before the isAdded check, so data that arrives after
                    // leaving is still kept.
                    user = new User(json.optJSONObject("details"));
                    // Left before the answer came: the user is kept for the next visit.
                    if (!isAdded())
                        return;

                    // onCreateOptionsMenu ran while the user was still empty, so a profile opened
                    // by id that turns out to be the viewer's own gets its menu added to the
                    // toolbar here.
                    if (!user.isEmpty() && user.isMe && !profileId.isEmpty()) {
                        toolbar.inflateMenu(R.menu.menu_profile);
                    }

                    // bind profile
                    bindProfileHeader();
                }
            }.addParam("profile_id", profileId).execute();
        } else {
            // The user is already known, so the toolbar menu is rebuilt from isMe. For your own
            // profile the edit menu is restored; for other users it is left empty.
            if (user.isMe) {
                // reuse
                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.menu_profile);
            } else {
                // clear
                toolbar.getMenu().clear();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Holds the same keys that onActivityCreated reads back. User is stored as Serializable.
        savedInstanceState.putSerializable("user", user);
        savedInstanceState.putString("profile_id", profileId);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // A null bundle clears the id, which makes this the viewer's own profile.
        profileId = bundle != null ? bundle.getString("profile_id") : "";
    }

    @Override
    public void onResume() {
        // On the first resume the user may still be empty, so bindProfileHeader does nothing and
        // the fetch response binds instead.
        super.onResume();
        // Bound once per view: a resume after another screen keeps the tabs and the selected one.
        if (((ViewPager) rootView.findViewById(R.id.container)).getAdapter() == null)
            bindProfileHeader();
    }

    /**
     * Creates the three child fragments. FragmentPagerAdapter calls getItem only when the child
     * manager has no fragment for that position yet.
     */
    public class ProfilePagerAdapter extends FragmentPagerAdapter {
        ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            switch (index) {
                case 0:
                    return new FavoritesFragment();
                case 1:
                    return new DownloadsFragment();
                case 2:
                    return new CommentsFragment();
            }

            // Indexes outside 0–2 return null. getCount() returns 3, which matches the three cases above.
            return null;
        }

        @Override
        public int getCount() {
            // Must stay in step with the switch in getItem and with the three entries that
            // bindProfileHeader sets in tabIcons.
            return 3;
        }

        /**
         * get tab icon
         *
         * @param position index
         * @return the icon drawable
         */
        int getTabIcon(int position) {
            // Position 0, and any other unlisted value, falls through to the favorite icon.
            switch (position) {
                case 1:
                    return R.drawable.ic_history;
                case 2:
                    return R.drawable.ic_comment;
                default:
                    return R.drawable.ic_favorite;
            }
        }
    }
}
