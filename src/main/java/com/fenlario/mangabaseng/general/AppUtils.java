package com.fenlario.mangabaseng.general;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.fenlario.mangabaseng.DownloadService;
import com.fenlario.mangabaseng.MainActivity;
import com.fenlario.mangabaseng.R;

import java.io.File;

public class AppUtils {

    /**
     * The lowest version code the server still serves, set by the check_must_update broadcast.
     */
    public static int leastVersionCode;

    public static void showToast(Context context, int resId, int length) {
        Toast.makeText(context, resId, length).show();
    }

    public static void showToast(Context context, String message, int length) {
        Toast.makeText(context, message, length).show();
    }

    /**
     * An app older than leastVersionCode may not download; the update dialog is shown instead.
     */
    public static boolean isDownloadBlocked(MainActivity activity) {
        boolean blocked = getVersionCode(activity) < leastVersionCode;
        if (blocked)
            DialogHelper.showUpdateDialog(activity);
        return blocked;
    }

    /**
     * Saving to the public folder needs the storage permission and an app that is not too old.
     */
    public static boolean canDownload(Context context) {
        return getVersionCode(context) >= leastVersionCode
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Whether DownloadService is running.
     */
    public static boolean isDownloading(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if (DownloadService.class.getName().equals(service.service.getClassName()))
                return true;
        return false;
    }

    /**
     * The public external folder named after the app, created when missing.
     */
    public static File getStorageDir(Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(context.getString(R.string.app_name));
        dir.mkdirs();
        return dir;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(context, R.style.Theme_CustomDialog);
    }

    public static ProgressDialog createProgressDialog(Context context, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context, R.style.Theme_CustomDialog);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * A window without a title, as wide as the screen. Must run before the dialog gets its
     * content.
     */
    public static void styleDialogWindow(Window window) {
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
