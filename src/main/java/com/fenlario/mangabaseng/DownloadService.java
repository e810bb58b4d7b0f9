/*
 * Runs the download queue on a background worker: onStartCommand sets the shared running flag and
 * a stop receiver, then onHandleIntent keeps taking the first queue item and passing it to
 * startDownload. A queued item first asks the server through a download request, while other items
 * go straight to runDownload. runDownload scrapes the chapter page for image URLs, fetches each
 * image, updates progress, optionally zips the images and removes the item from the queue. The
 * static running flag stops every download, while stoppingId stops only the item whose id matches;
 * both are checked before each image and before each byte is written.
 */
package com.fenlario.mangabaseng;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenlario.mangabaseng.data.ImageNode;
import com.fenlario.mangabaseng.data.QueueFile;
import com.fenlario.mangabaseng.general.ActionReceiver;
import com.fenlario.mangabaseng.general.ApiRequest;
import com.fenlario.mangabaseng.general.AppUtils;
import com.fenlario.mangabaseng.general.DialogHelper;
import com.fenlario.mangabaseng.general.QueueManager;
import com.fenlario.mangabaseng.user.UserSession;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Downloads the queued chapters one after another and reports the progress
 * through notifications and broadcasts.
 */
public class DownloadService extends IntentService {

    /**
     * Root of all chapter folders. It is set in onHandleIntent before any download starts, as are
     * queue and notificationManager.
     */
    File storageDir;
    QueueManager queue;
    NotificationManager notificationManager;
    /**
     * Created anew for each item in runDownload and reused by finishDownload for the completion
     * notification.
     */
    Notification.Builder notificationBuilder;
    ActionReceiver stopReceiver;
    /**
     * Static so stopDownloads can clear it from any caller; volatile because the worker thread
     * reads it while other threads write it.
     */
    private static volatile boolean running;
    /**
     * Id of the item the user asked to stop, set by the stop receiver and compared
     * case-insensitively with item ids, so only that item halts while running stays true.
     */
    private volatile String stoppingId = "";

    public DownloadService() {
        super("DownloadService");
    }

    private ArrayList<ImageNode> parseImages(QueueFile item, Document page) {
        // Takes the options of the first select inside the first element whose class is
        // item.select. If either lookup finds nothing, first() returns null and the
        // NullPointerException ends up in the catch of runDownload.
        Elements optgroup = page.getElementsByClass(item.select)
                .first().getElementsByTag("select")
                .first().getElementsByTag("option");

        // Every image of the chapter goes in storageDir/title/fileName, which zipImages later
        // treats as the folder to pack.
        File parentFolder = new File(storageDir, item.title + "/" + item.fileName);
        parentFolder.mkdirs();

        ArrayList<ImageNode> images = new ArrayList<>();
        for (int i = 0; i < optgroup.size(); i++) {
            Element option = optgroup.get(i);
            String title = optgroup.get(i).ownText();
            // Options titled featured, in any case, are skipped; each other option's value is
            // resolved to an absolute URL against the page.
            if (!title.equalsIgnoreCase("featured")) {
                images.add(new ImageNode(title, option.absUrl("value"), parentFolder));
            }
        }
        return images;
    }

    /**
     * Clears the static flag, so whichever instance is looping halts at its next check.
     */
    public static void stopDownloads(){
        running = false;
    }

    public static void startIfPermitted(MainActivity activity) {
        // Does nothing when downloads are blocked; without storage permission it shows the
        // permission dialog instead of starting the service.
        if(!AppUtils.isDownloadBlocked(activity)){
            if (activity.hasStoragePermission()) {
                Intent intent = new Intent(activity, DownloadService.class);
                activity.startService(intent);
            } else {
                DialogHelper.showPermissionDialog(activity);
            }
        }
    }

    private void startDownload(final QueueFile file) {
        // The callback decides whether the item may download: on success it stores the returned
        // dpts, marks the item started and runs it; otherwise it halts the whole queue and
        // broadcasts why.
        ApiRequest request = new ApiRequest(this, "download") {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject dpts = response.optJSONObject("dpts");
                if (response.optBoolean("download")) {
                    applyDpts(dpts, file);
                    // After this the item is no longer queued, so a later pass over it goes
                    // straight to runDownload without a new request.
                    file.update(DownloadService.this, 0, "started");
                    try {
                        runDownload(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    stopDownloads();
                    // Reasons are checked in this order and the first match is sent to
                    // MainActivity, which shows the matching toast or dialog.
                    String action = "";
                    if(!AppUtils.isNetworkAvailable(DownloadService.this)){
                        action = "network_down";
                    }else if(response.has("verify") && !response.optBoolean("verify", false)){
                        action = "verify_user";
                    }else if(dpts != null && dpts.has("total") && dpts.optString("total").equals("0")){
                        action = "no_dpts";
                    }
                    ActionReceiver.send(DownloadService.this, action, new Bundle());
                }
            }
        };

        request.addParam("rowid", file.rowId)
                .addParam("manga_id", file.mangaId);

        // Nothing happens when the queue was stopped or this item is marked to stop. Only items
        // still queued ask the server; an item with any other status, such as one already started,
        // resumes directly.
        if(running && !stoppingId.equalsIgnoreCase(file.id)){
            if(file.status.equalsIgnoreCase("queued")){
                request.enqueue();
            }else{
                runDownload(file);
            }
        }
    }

    /**
     * Only when isSubscribed (zip chosen) and there are images to zip.
     */
    private void zipImages(ArrayList<ImageNode> images) {
        if(UserSession.getInstance(this).isSubscribed() && !images.isEmpty()) {
            File parent = images.get(0).getParentFile();
            // The archive sits beside the chapter folder and takes its name, e.g. Title/Ch1 gives
            // Title/Ch1.zip; an existing archive is overwritten.
            File zipFile = new File(parent.getParentFile(), parent.getName()+".zip");
            try {
                if(zipFile.exists() || zipFile.createNewFile()) {
                    FileOutputStream dest = new FileOutputStream(zipFile);
                    ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
                    byte data[] = new byte[2048];

                    for (File image : images) {
                        String imagePath = image.getAbsolutePath();
                        FileInputStream fileInputStream = new FileInputStream(image);
                        BufferedInputStream input = new BufferedInputStream(fileInputStream, 2048);

                        // Entry names keep only the part after the last slash, so all images sit
                        // at the top level of the archive.
                        ZipEntry entry = new ZipEntry(imagePath.substring(imagePath.lastIndexOf("/") + 1));
                        out.putNextEntry(entry);
                        int count;

                        while ((count = input.read(data, 0, 2048)) != -1) {
                            out.write(data, 0, count);
                        }

                        input.close();
                        // Each image is removed once copied, which empties the folder so the
                        // delete after the loop can succeed; a directory with files left in it is
                        // not removed.
                        image.delete();
                    }
                    out.close();
                    parent.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void applyDpts(JSONObject dpts, QueueFile file) {
        UserSession session = UserSession.getInstance(this);
        // MainActivity answers download_started by showing the file name sent here.
        session.updateDpts(dpts);
        ActionReceiver.send(this, "download_started", "fileName", file.fileName);
    }

    private boolean downloadImage(ImageNode file, String id) {
        int data;
        try {
            // The file is created if absent; an existing one is overwritten from the start.
            if (file.createNewFile() || file.exists()) {
                file.getImageSource();
                URL url = new URL(file.src);
                try (InputStream stream = url.openStream();
                     BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file))) {
                    // Copies one byte at a time and checks both stop conditions before each write,
                    // so a stop takes effect inside an image; the partly written file stays and
                    // false is returned.
                    while ((data = stream.read()) != -1) {
                        if (!running || stoppingId.equalsIgnoreCase(id)) {
                            return false;
                        }
                        output.write(data);
                    }
                }
            }else{
                return false;
            }
        } catch (IOException e) {
            // Any I/O failure, including a malformed URL, counts as a failed image and ends the
            // whole item in runDownload.
            return false;
        }
        return true;
    }


    private void runDownload(QueueFile item) {
        int progress;
        try {
            // Without network the method returns quietly and the item stays first, so the loop in
            // onHandleIntent sees the same id and stops.
            if (AppUtils.isNetworkAvailable(this)) {
                Document page = Jsoup.connect(item.link).get();
                ArrayList<ImageNode> images = parseImages(item, page);

                notificationBuilder = new Notification.Builder(this);
                notificationBuilder.setContentTitle(item.fileName)
                        .setContentText(getString(R.string.downloadings))
                        .setSmallIcon(R.drawable.ic_stat_ic_notification);

                for (int i = 0; i < images.size(); i++) {
                    ImageNode node = images.get(i);
                    // Integer percentage after this image: with 8 images, i = 2 gives 100*3/8 =
                    // 37. A saved progress of 37 therefore skips indices 0 to 2 (12, 25 and 37).
                    progress = (100 * (i + 1) / images.size());

                    if (running && !stoppingId.equalsIgnoreCase(item.id)) {
                        // skip images already covered by a previous run
                        if (item.progress > 0 && progress <= item.progress) {
                            continue;
                        }
                        if (downloadImage(node, item.id)) {
                            item.update(this, progress, "");

                            notificationBuilder.setProgress(images.size(), i+1, false);
                            // The notification id is the item id parsed as an integer, so a
                            // non-numeric id throws and the catch below ends the item.
                            notificationManager.notify(Integer.valueOf(item.id), notificationBuilder.build());
                            ActionReceiver.send(this, "update_dl_progress", null);
                        } else {
                            // A failed image cancels the notification and leaves the item in the
                            // queue with its last saved progress.
                            notificationManager.cancel(Integer.valueOf(item.id));
                            return;
                        }
                    } else {
                        notificationManager.cancel(Integer.valueOf(item.id));
                        return;
                    }
                }
                // Only a run that reached every image zips and finishes; any early return leaves
                // the item for a later start.
                zipImages(images);
                finishDownload(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the builder set up in runDownload, so this must only follow it. The item leaves the
     * queue first, so the loop moves on to the next one.
     */
    private void finishDownload(QueueFile item) {
        queue.removeQueue(item.id);
        ActionReceiver.send(this, "update_queue", null);
        Bundle data = new Bundle();
        data.putString("rowid", item.rowId);
        data.putString("manga_id", item.mangaId);
        ActionReceiver.send(this, "release_chapter_item", data);
        // setProgress(0, 0, false) removes the bar, so the same notification now reads as
        // completed.
        notificationBuilder.setContentText(getString(R.string.completed))
                .setProgress(0, 0, false);
        notificationManager.notify(Integer.valueOf(item.id), notificationBuilder.build());
    }

    @Override
    public void onDestroy() {
        stopReceiver.unregister();
        // MainActivity shows a queue stopped toast for service_stopped.
        ActionReceiver.send(getApplicationContext(), "service_stopped", new Bundle());
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // These must be set before startDownload, as runDownload and finishDownload use them.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        storageDir = AppUtils.getStorageDir(this);
        queue = QueueManager.getInstance(this);

        QueueFile file;
        String lastId = "";
        // Fetches the first queue item again on each pass. The loop ends when the queue returns an
        // empty item, running is cleared, or the item of the last pass is still first (it was
        // stopped, failed or found no network).
        while (!(file = queue.getFirstQueue()).isEmpty() && running && !file.id.equals(lastId)) {
            // Remembering the id lets the next pass detect an item that did not leave the queue.
            lastId = file.id;
            startDownload(file);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs before the worker thread handles the intent, so running is already
        // true when the loop checks it. Each start replaces the receiver, unregistering the old one.
        running = true;
        if (stopReceiver != null)
            stopReceiver.unregister();
        stopReceiver = new ActionReceiver(getApplicationContext(), "stop_current_download") {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The worker thread checks this value before each image and each byte, so the
                // matching item stops mid-download.
                stoppingId = intent.getStringExtra("id");
            }
        };
        stopReceiver.register();
        ActionReceiver.send(getApplicationContext(), "service_start", new Bundle());
        return super.onStartCommand(intent, flags, startId);
    }
}
