/*
 * Builds and shows the app's dialogs at once, each with the theme from
 * AppUtils.createDialogBuilder. Their buttons lead on to the store page, the purchase screen, a
 * rewarded ad or the storage permission request. No method returns a result, so a caller learns of
 * the user's choice only through those actions.
 */
package com.fenlario.mangabaseng.general;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fenlario.mangabaseng.BillingActivity;
import com.fenlario.mangabaseng.MainActivity;
import com.fenlario.mangabaseng.R;

public class DialogHelper {

    /**
     * Shown on the first start only.
     */
    public static void showWelcomeDialog(MainActivity activity) {
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        // The flag is saved before the dialog shows, so the welcome does not return even if the
        // user leaves without pressing OK. getPreferences keeps it in this activity's own
        // preferences file.
        if (!prefs.getBoolean("welcome_shown", false)) {
            prefs.edit().putBoolean("welcome_shown", true).apply();
            AppUtils.createDialogBuilder(activity)
                    .setTitle(R.string.welcome_title)
                    .setMessage(R.string.welcome_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Explains why the storage is needed, then asks for it with request code 1.
     */
    public static void showPermissionDialog(MainActivity activity) {
        // The user's answer arrives in the activity's onRequestPermissionsResult under request
        // code 1. Dismissing with back skips the request.
        AppUtils.createDialogBuilder(activity)
                .setMessage(R.string.storage_permission_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1))
                .show();
    }

    public static void showVerifyDialog(MainActivity activity) {
        showMessage(activity, R.string.verify_email_message);
    }

    /**
     * Offers the purchase screen and a rewarded video.
     */
    public static void showNoDptsDialog(MainActivity activity) {
        AppUtils.createDialogBuilder(activity)
                .setMessage(R.string.no_dpts_message)
                .setPositiveButton(R.string.buy_points, (dialog, which) -> BillingActivity.start(activity))
                .setNegativeButton(R.string.watch_video, (dialog, which) -> activity.loadRewardAd())
                .show();
    }

    public static void showUpdateDialog(MainActivity activity) {
        // The store address comes from a string resource and opens in whatever app handles the
        // VIEW intent. Cancel only closes the dialog, so nothing else changes.
        AppUtils.createDialogBuilder(activity)
                .setMessage(R.string.update_required_message)
                .setPositiveButton(R.string.update_app, (dialog, which) -> activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.app_store_url)))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Batch downloads need an ad-free account, which the purchase screen offers.
     */
    public static void showBatchUnavailable(Context context) {
        AppUtils.createDialogBuilder(context)
                .setMessage(R.string.batch_unavailable_message)
                .setPositiveButton(R.string.buy_points, (dialog, which) -> BillingActivity.start(context))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showNotEnoughDownloads(Context context) {
        showMessage(context, R.string.not_enough_downloads_message);
    }

    /**
     * A notice whose only button closes it. It serves both the verify and the not-enough-downloads
     * messages.
     */
    private static void showMessage(Context context, int message) {
        AppUtils.createDialogBuilder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
