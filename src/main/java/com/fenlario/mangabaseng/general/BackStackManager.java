/*
 * Base activity that runs five tabs, each with its own back stack. Each tab gets a
 * ContainerFragment, added once to its frame with the tab's name as tag. Switching tabs hides the
 * old container and shows the new one, while screens inside a tab are swapped on that container's
 * child fragment manager. currentTab, currentTag and childFragmentManager describe the selected
 * tab and are set together by setCurrentTab.
 */
package com.fenlario.mangabaseng.general;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.fragments.TopFragment;
import com.fenlario.mangabaseng.fragments.HomeFragment;
import com.fenlario.mangabaseng.fragments.QueueFragment;
import com.fenlario.mangabaseng.profile.ProfileFragment;
import com.fenlario.mangabaseng.search.SearchFragment;

public class BackStackManager extends AppCompatActivity {

    protected FragmentManager supportFragmentManager, childFragmentManager;
    public ActionBar actionBar;
    protected String currentTag = "";
    /**
     * Static, so the selected tab index is shared by all instances of this activity class.
     */
    public static int currentTab;
    private String[] tabNames = {"home", "directory", "search", "queue", "profile"};
    private Fragment[] fragments = new Fragment[5];
    private int[] frameIds = {R.id.home_frame, R.id.directory_frame, R.id.search_frame, R.id.queue_frame, R.id.profile_frame};

    private void hideFragment(String tag){
        Fragment fragment = findFragment(tag);
        if(fragment != null)
            supportFragmentManager.beginTransaction().hide(fragment).addToBackStack(null).commit();

    }

    private void showFragment(String tag){
        Fragment fragment = findFragment(tag);
        if(fragment != null)
            supportFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .show(fragment).commit();
    }

    private Fragment findFragment(String tag){
        return supportFragmentManager.findFragmentByTag(tag);
    }

    /**
     * Creates each tab's root screen on first use and caches it by tab index, so a tab keeps the
     * same root fragment instance.
     */
    private Fragment getCurrentFragment(){
        if(fragments[currentTab] == null)
            switch (currentTab) {
                case 0:
                    fragments[currentTab] = new HomeFragment();
                    break;
                case 1:
                    fragments[currentTab] = new TopFragment();
                    break;
                case 2:
                    fragments[currentTab] = new SearchFragment();
                    break;
                case 3:
                    fragments[currentTab] = new QueueFragment();
                    break;
                case 4:
                    fragments[currentTab] = new ProfileFragment();
                    break;
            }
        return fragments[currentTab];
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
    }

    public void setupToolbar(Toolbar toolbar, boolean backNavigation) {
        setSupportActionBar(toolbar);
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(backNavigation);
    }

    /**
     * On first selection the tab's container is added and committed at once, because setCurrentTab
     * looks the container up by tag to reach its child fragment manager. The previous tab is then
     * hidden and the root screen is placed in the new container. Later selections go to switchTab.
     */
    public void selectTab(int position) {
        if(findFragment(tabNames[position]) == null) {

            supportFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .add(frameIds[position], new ContainerFragment(), tabNames[position]).commit();
            supportFragmentManager.executePendingTransactions();

            if(!currentTag.isEmpty())
                hideFragment(currentTag);

            setCurrentTab(position);

            replaceContent(getCurrentFragment());

        } else
            switchTab(position);
    }

    /**
     * Each replacement goes onto the child back stack, so a tab's root screen becomes entry 0 and
     * every screen opened on top of it adds one entry.
     */
    public void replaceContent(Fragment fragment){
        if(childFragmentManager == null)
            setCurrentTab(currentTab);

        childFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.container, fragment).addToBackStack(null)
                .commit();
    }

    /**
     * Selecting the tab that is already open pops back to its root: popping entry 1 inclusively
     * removes it and everything above it, so a stack of four entries drops to entry 0 alone.
     */
    protected final void switchTab(int position) {
        if(currentTab != position) {
            hideFragment(currentTag);
            showFragment(tabNames[position]);
        } else {
            if(childFragmentManager != null) {
                if(childFragmentManager.getBackStackEntryCount() > 1)
                    childFragmentManager.popBackStack(childFragmentManager.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }
        }
        setCurrentTab(position);
    }

    /**
     * The tab's container must already be added under its tag; otherwise findFragment returns null
     * and this line throws.
     */
    protected void setCurrentTab(int position){
        currentTab = position;
        currentTag = tabNames[currentTab];
        childFragmentManager = findFragment(currentTag).getChildFragmentManager();
    }

    /**
     * With a tab open, back pops that tab's own stack, and on the root screen it closes the
     * activity instead of emptying the container.
     */
    @Override
    public void onBackPressed() {
        if(childFragmentManager == null)
            super.onBackPressed();
        else if(childFragmentManager.getBackStackEntryCount() > 1)
            childFragmentManager.popBackStack();
        else finish();

    }//onBackPressed

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cached before super.onCreate, and every tab method reads this field.
        supportFragmentManager = getSupportFragmentManager();

        super.onCreate(savedInstanceState);

    }//onCreate

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
