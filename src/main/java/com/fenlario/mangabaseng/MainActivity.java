/*
 * Main screen that hosts the tab navigation and turns broadcasts from the download service and
 * other senders into toasts and dialogs. The receiver is built in onCreate, registered in onResume
 * and unregistered in onPause, so events arrive only while the screen is in front. Rewarded ads
 * run from loadRewardAd to onRewardedVideoAdLoaded, which shows the ad, then to onRewarded, which
 * calls the reward API and stores the returned dpts. The current tab, the ads flag and the dpts
 * string are saved in onSaveInstanceState and restored at the start of onCreate.
 */
package com.fenlario.mangabaseng;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.fenlario.mangabaseng.adapters.NavigationAdapter;
import com.fenlario.mangabaseng.manga.MangaFragment;
import com.fenlario.mangabaseng.general.ActionReceiver;
import com.fenlario.mangabaseng.general.AdHelper;
import com.fenlario.mangabaseng.general.ApiRequest;
import com.fenlario.mangabaseng.general.AppUtils;
import com.fenlario.mangabaseng.general.BackStackManager;
import com.fenlario.mangabaseng.general.DialogHelper;
import com.fenlario.mangabaseng.general.ExpandableHeightGridView;
import com.fenlario.mangabaseng.user.UserSession;

import org.json.JSONObject;

public class MainActivity extends BackStackManager implements RewardedVideoAdListener{

    private ExpandableHeightGridView navigation;
    /**
     * Only these actions reach the receiver; each has a case in the switch, and others such as
     * update_dl_progress are not handled here.
     */
    private String[] receiverActions = {"download_started", "verify_user", "no_dpts", "check_must_update","service_stopped", "network_down"};
    public UserSession userStore;
    private ActionReceiver eventReceiver;
    private boolean updateRequired;
    private RewardedVideoAd rewardAd;



    /**
     * With fresh set, the new task replaces any existing one, so the main screen becomes the only
     * activity in it.
     */
    public static void launch(Context context, boolean fresh) {
        Intent intent = new Intent(context, MainActivity.class);
        if(fresh) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    private void registerReceiver() {
        // Built here but registered only in onResume, so onCreate must create it before the first
        // onResume.
        eventReceiver = new ActionReceiver(this, receiverActions) {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "download_started":
                        // The download service sends this after the server grants a download, with
                        // the file name in the fileName extra.
                        MangaFragment.maybeShowAd(MainActivity.this);
                        AppUtils.showToast(MainActivity.this,
                                getString(R.string.downloading, intent.getStringExtra("fileName")), Toast.LENGTH_LONG);
                        break;
                    case "network_down":
                        AppUtils.showToast(MainActivity.this, R.string.network_down, Toast.LENGTH_SHORT);
                        break;
                    case "service_stopped":
                        AppUtils.showToast(context, R.string.queue_stopped, Toast.LENGTH_SHORT);
                        break;
                    case "verify_user":
                        DialogHelper.showVerifyDialog(MainActivity.this);
                        break;
                    case "no_dpts":
                        DialogHelper.showNoDptsDialog(MainActivity.this);
                        break;
                    case "check_must_update":
                        updateRequired = true;
                        // The least version code arrives as a string extra and is parsed into the
                        // shared field; updateRequired then makes onResume show the update dialog
                        // on every return.
                        AppUtils.leastVersionCode = Integer.valueOf(intent.getStringExtra("least_version_code"));
                        DialogHelper.showUpdateDialog(MainActivity.this);
                        break;
                }

            }
        };
    }

    private void setupNavigation() {
        navigation = (ExpandableHeightGridView) findViewById(R.id.navigation);
        navigation.setAdapter(new NavigationAdapter(this));
        navigation.setExpanded(true);
        navigation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int index, long id) {
                ((ImageView) navigation.getChildAt(BackStackManager.currentTab).findViewById(R.id.nav_icon))
                        .setImageResource(NavigationAdapter.mIcons[BackStackManager.currentTab]);
                selectTab(index);
                ((ImageView) view.findViewById(R.id.nav_icon))
                        .setImageResource(NavigationAdapter.mIconsSelected[index]);
            }
        });
        findViewById(R.id.premium_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillingActivity.start(MainActivity.this);
            }
        });
        // Opens the tab restored from saved state, or the default tab on a fresh start.
        selectTab(currentTab);
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The ad is shown as soon as it loads, so loadRewardAd both fetches and displays it.
        if(rewardAd.isLoaded()) {
            rewardAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The server grants the reward and returns the new dpts, which the toast then reports.
        new ApiRequest(this, "reward") {
            @Override
            public void onResponse(JSONObject response) {
                userStore.updateDpts(response.optJSONObject("dpts"));
                AppUtils.showToast(MainActivity.this,
                        getString(R.string.reward_ad_success, userStore.dpts), Toast.LENGTH_SHORT);
            }
        }.execute();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        AppUtils.showToast(this, R.string.reward_video_failed, Toast.LENGTH_LONG);
    }

    public void setNavigationVisible(boolean visible){
        navigation.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRewardedVideoCompleted() {

    }


    public void loadRewardAd() {
        rewardAd.loadAd(getString(R.string.reward_video_ad_unit_id), new AdRequest.Builder().build());
    }

    public void requestStoragePermission() {
        if (!hasStoragePermission()) {
            // Asks only when the system would not show a rationale; request code 1 is what the
            // permission result will carry.
            if (!shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            }
        }
    }

    protected boolean hasStoragePermission() {
        // Before Android 6.0 storage permission is granted at install, so no runtime check is
        // needed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
               checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
              == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userStore = UserSession.getInstance(this);
        // Restored before setContentView and super.onCreate, so the tab and dpts are in place
        // before the navigation is set up.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("current_top_fragment");
            AdHelper.adsEnabled = savedInstanceState.getBoolean("ads");
            userStore.dpts = savedInstanceState.getString("dpts");
        }
        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, getString(R.string.admob_app_id));
        rewardAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardAd.setRewardedVideoAdListener(this);

        super.onCreate(savedInstanceState);

        // If ensureLoggedIn returns true this screen finishes at once; only otherwise are the
        // dialogs, receiver and navigation set up.
        if (userStore.ensureLoggedIn()) {
            finish();
        } else {
            DialogHelper.showWelcomeDialog(this);
            requestStoragePermission();
            registerReceiver();
            setupNavigation();
            // A manga_id extra, as sent by notifications, opens that manga only on a first
            // creation, not after a restore.
            if (savedInstanceState == null && getIntent().hasExtra("manga_id"))
                MangaFragment.show(this, getIntent().getStringExtra("manga_id"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rewardAd.destroy(this);
    }

    @Override
    protected void onPause() {
        rewardAd.pause(this);
        // Pairs with the registration in onResume.
        eventReceiver.unregister();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(updateRequired){
            DialogHelper.showUpdateDialog(this);
        }
        rewardAd.resume(this);
        eventReceiver.register();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("current_top_fragment", currentTab);
        outState.putBoolean("ads", AdHelper.adsEnabled);
        outState.putString("dpts", userStore.dpts);
        super.onSaveInstanceState(outState);
    }
}
