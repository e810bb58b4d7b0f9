/*
 * Downloads a file through the system DownloadManager into a folder named after the app inside the
 * public Downloads folder, first asking the user when a file with that name is already there.
 * Instances are made with create and hold the given context for dialogs, toasts and the download
 * service.
 */
package com.fenlario.mangabaseng.general;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.fenlario.mangabaseng.R;

import java.io.File;

public class FileDownloader {
    private Context context;

    private FileDownloader(Context context){
        this.context = context;
    }

    public static FileDownloader create(Context context) {
        return new FileDownloader(context);
    }

    /**
     * fileName is relative to a folder named after the app in the public Downloads folder (Android
     * 10 and later take only the standard public folders). The notification stays after
     * completion, and the toast appears only when enqueue returns a positive id.
     */
    private void startDownload(String src, String fileName, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(src));
        request.setTitle(fileName);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, context.getString(R.string.app_name) + "/" + fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if(manager.enqueue(request) > 0L) {
            Toast.makeText(context, context.getString(R.string.downloading, title), Toast.LENGTH_SHORT).show();
        }
    }

    public void downloadWithConfirm(final String src, final String fileName, final String title) {

        if(!AppUtils.canDownload(context))
            return;

        // This is the same path startDownload writes to, so the check targets the exact
        // destination of the download.
        final File file = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                context.getString(R.string.app_name) + "/" + fileName);
        if(file.exists()){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The dialog cannot be cancelled with back or an outside tap, so it closes only
            // through its buttons.
            builder.setMessage(R.string.file_exists_message).setCancelable(false)
                    .setTitle(R.string.oops).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //delete the current one and then continue
                    file.delete();
                }
            }).setNegativeButton(android.R.string.no, null);
            // Either button dismisses the dialog, and this listener then starts the download. OK
            // deletes the existing file first, while No keeps it.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    startDownload(src, fileName, title);
                }
            });
            builder.create().show();
        } else
            startDownload(src, fileName, title);
    }

}
