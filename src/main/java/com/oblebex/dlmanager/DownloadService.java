/*
 * Foreground service that downloads, one at a time, the messages stored in the super_idm table for
 * the current user. onCreate posts loadMessages to the storage queue and starts a 200 ms timer
 * that reposts the progress notification and, once the list has loaded, handles the waiting intent
 * one time; onStartCommand handles intents itself once the list is loaded. handleAction maps the
 * refresh, start and stop actions onto refreshList, startDownload, startNextDownload, stopDownload
 * and shutdown. Download callbacks chain the queue: success moves to the next undownloaded
 * message, failure ends the service. The current message id is also saved in preferences under
 * "DownloadManagerId", and shared state is guarded by the service's own lock.
 */
package com.oblebex.dlmanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.collection.LongSparseArray;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.telegram.SQLite.SQLiteCursor;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.DownloadController;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.NativeByteBuffer;
import org.telegram.tgnet.gf0;
import org.telegram.tgnet.l0_2;
import org.telegram.tgnet.l81;
import org.telegram.tgnet.m3_2;
import org.telegram.tgnet.q1_2;
import org.telegram.ui.LaunchActivity;

import util.AppLog;

import media.MediaUtils;

public class DownloadService extends Service implements DownloadController.FileDownloadProgressListener {

    /**
     * Written by onProgressDownload and read by buildNotification on each timer tick, so the
     * notification lags the real progress by at most one 200 ms period.
     */
    private int progressPercent = 0;
    private long totalBytes = 0;
    private long downloadedBytes = 0;

    /**
     * Id of the message being downloaded, 0 when none; it is kept in preferences, restored in
     * onCreate and used as the observer tag.
     */
    private long downloadMessageId = 0;

    /**
     * Latest intent passed to onStartCommand; a newer intent that arrives before the list loads
     * replaces it, so only the last waiting intent is handled.
     */
    private Intent currentIntent;

    /**
     * Set by loadMessages once the rows are in the cache; until then onStartCommand defers work to
     * the timer.
     */
    private boolean listLoaded = false;
    /**
     * Cleared once the first intent is handled, so the timer dispatches at most one intent and
     * none that onStartCommand has handled.
     */
    private boolean autoStartPending = true;

    /**
     * Id lookup used by the start action, stopDownload and the notification; messages keeps the
     * query order, newest first, for startNextDownload.
     */
    private LongSparseArray<MessageObject> messageCache = new LongSparseArray<>();
    private ArrayList<MessageObject> messages=new ArrayList<>();

    private Timer timer;


    /**
     * Shuts down the service.
     */
    private void shutdown() {
        // Cancelling the timer first stops the 200 ms task from calling startForeground again
        // while the service is going down.
        timer.purge();
        timer.cancel();
        stopService(new Intent(this, DownloadService.class));
        onDestroy();
    }

    /**
     * operates on the data received from different actions.
     */
    private void handleAction() {
        // Intents without an action, and actions other than the three below, do nothing.
        if (currentIntent == null || currentIntent.getAction() == null) return;

        switch (currentIntent.getAction()) {
            case "Supergram_REFRESH_DOWNLOAD_LIST_ACTION":
                refreshList();
                break;
            case "Supergram_START_DOWNLOAD_ACTION":
                // the id of the download running before this action
                long previousId = downloadMessageId;
                // A running download is cancelled first, so at most one file is loading at any
                // time.
                if (previousId != 0) stopDownload();
                long currentId = currentIntent.getLongExtra("id", 0);
                // A missing or zero id extra means "continue the queue" and picks the next
                // undownloaded message.
                if (currentId == 0) {
                    startNextDownload();
                    break;
                }
                MessageObject mo = messageCache.get(currentId);
                // An id not in the cache, or equal to the download just stopped, ends the service;
                // for example, while 42 runs, a start with id 42 cancels it and shuts down instead
                // of restarting it.
                if (mo != null && previousId != mo.getId())
                    startDownload(mo);
                else
                    shutdown();
                break;
            case "Supergram_STOP_DOWNLOAD_ACTION":
                stopDownload();
                shutdown();
                break;
        }

    }

    /**
     * Handles the download progress and changes the notification text.
     */
    @Override
    public void onProgressDownload(String fileName, long downloadSize, long totalSize) {

        // Example: 512 of 2048 bytes gives 25; a total not yet known gives 0.
        long progress = totalSize == 0 ? 0 : (downloadSize * 100L) / totalSize;
        AppLog.log("ssssss", "download progress %" + progress);
        progressPercent = (int) progress;
        totalBytes = totalSize;
        downloadedBytes = downloadSize;
    }

    /**
     * Logs the upload progress.
     */
    @Override
    public void onProgressUpload(String fileName, long uploadSize, long totalSize, boolean isEncrypted) {
        long progress = totalSize == 0 ? 0 : (uploadSize * 100L) / totalSize;
        AppLog.log("ssssss", "upload progress %" + progress);
    }

    /**
     * If any file fails to download.
     */
    @Override
    public synchronized void onFailedDownload(String fileName, boolean canceled) {

        // A failure or cancel ends the whole queue rather than skipping to the next message.
        AppLog.log("ssssss", "failed");
        stopDownload();
        shutdown();
    }

    /**
     * If an file is completely downloaded, initiate the next download.
     */
    @Override
    public synchronized void onSuccessDownload(String fileName) {

        AppLog.log("ssssss", "success");
        // stopDownload resets the id and broadcasts "stop" before startNextDownload picks and
        // announces the next message.
        stopDownload();
        startNextDownload();
    }

    /**
     * Creates an notification and notification channel for the service.
     *
     * @return The build notification
     */
    private synchronized Notification buildNotification() {
        // Below Oreo the id stays empty, which NotificationCompat ignores because channels do not
        // exist there.
        String NOTIFICATION_CHANNEL_ID = "";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //custom notification channel for Oreo and later versions
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            NOTIFICATION_CHANNEL_ID = "Supergram".toLowerCase() + "_21812";

            NotificationChannel notificationChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, "Supergram", NotificationManager.IMPORTANCE_HIGH);
            // Importance is lowered to low after construction, so the channel shows without sound
            // despite being created as high.
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        //intent to do the stop download action
        Intent stopIntent = new Intent(this, DownloadService.class);
        stopIntent.setAction("Supergram_STOP_DOWNLOAD_ACTION");
        // The Stop button sends the stop action back to this service through onStartCommand.
        PendingIntent pStopIntent = PendingIntent.getService(this, 0, stopIntent,
                AppLog.pendingIntentFlags(0));


        NotificationCompat.Builder b = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        String text = getResources().getString(R.string.SuperDownloading);

        // The title falls back to the downloading string unless the current message is a document
        // with non-empty text.
        MessageObject mo = messageCache.get(downloadMessageId);

        if (mo != null && mo.isDocument() && mo.messageText != null && !mo.messageText.equals("")) {
            text = mo.messageText.toString();
            // Keeps at most 16 characters.
            text = text.substring(0, Math.min(text.length(), 16)) + "…";
        }
        // Reads as downloaded size slash total size, then the percent in parentheses with the
        // percent sign placed first.
        String details = AndroidUtilities.formatFileSize(downloadedBytes, true, true) + "/" +
                AndroidUtilities.formatFileSize(totalBytes, true, true) + " (%" + progressPercent + ")";

        // The bar is indeterminate while fewer than 10 bytes are loaded or no download is set, for
        // example right after a start; the later setSmallIcon call replaces the first icon.
        return b.setOngoing(true)
                .setContentTitle(text)                //message title
                .setContentText(details)      //Download progress in percent
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setPriority(Notification.PRIORITY_HIGH)

                .setProgress(100, progressPercent,             //progressbar
                        (downloadedBytes < 10 || downloadMessageId == 0))
                .setSmallIcon(R.drawable.msg_download)
                .setContentIntent(PendingIntent.getActivity(this, 0,   //the App'll be opened with the tap on notification
                        new Intent(this, LaunchActivity.class),
                        AppLog.pendingIntentFlags(0)))
                .addAction(R.drawable.msg_cancel, getString(R.string.SuperStop), pStopIntent)
                .build();
    }

    /**
     * runnable to load the downloads list from the local database
     */
    private void loadMessages(final int account) {
        // Runs on the storage queue; it reads rows for the selected client user id, newest date
        // first, and parses column 3 into a message whose three fields are then set from columns 0
        // to 2.
        l81 response = new gf0();
        SQLiteCursor cursor = null;
        try {
            cursor = MessagesStorage.getInstance(account).getDatabase().queryFinalized(String.format(Locale.US, "SELECT * FROM super_idm WHERE current_account='" + UserConfig.getInstance(UserConfig.selectedAccount).clientUserId + "' ORDER BY date DESC"));
            while (cursor.next()) {
                NativeByteBuffer data = cursor.byteBufferValue(3);
                if (data != null) {
                    m3_2 message = m3_2.a(data, data.readInt32(false), false);
                    data.reuse();
                    message.a = cursor.intValue(0);
                    message.P = cursor.intValue(1);
                    message.d = cursor.intValue(2);
                    response.a.add(message);
                }
            }
        } catch (Exception e) {
            // Rows parsed before the error stay in the response, and the list is still marked
            // loaded below.
            AppLog.log("ssssss", "list failed " + e);
        } finally {
            if (cursor != null) cursor.dispose();
        }


        // Runs on the storage queue thread, under the lock of the main and timer threads.
        synchronized (this) {
            for (int a = 0; a < response.a.size(); a++) {
                m3_2 message = response.a.get(a);
                MessageObject messageObject = new MessageObject(account, message, true, true);

                messageCache.put(messageObject.getId(), messageObject);
                messages.add(messageObject);
            }

            // Set inside the lock after the cache is filled, so the timer and onStartCommand never
            // act on a half-built list.
            listLoaded = true;
        }


    }

    @Override
    public void onCreate() {

        super.onCreate();

        // The load is posted before the timer starts, and the timer waits on listLoaded rather
        // than on this call.
        refreshList();

        // With a restored non-zero id, the next start action first cancels that file's load,
        // because handleAction stops any previous id.
        downloadMessageId = ApplicationLoader.superHelper.preferences.getLong("DownloadManagerId", 0);
        timer = new Timer();

        //check if there is anything to do, every 200 milliseconds
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs at delay 0 and then every 200 ms, so the notification is rebuilt from the
                // latest progress fields on each tick.
                startForeground(2619867, buildNotification());
                synchronized (DownloadService.this) {
                    // Skipped when no intent has arrived, the list is not yet loaded, or an intent
                    // was already handled.
                    if (currentIntent == null || !listLoaded || !autoStartPending)
                        return;

                    handleAction();
                    autoStartPending = false;
                }
            }
        }, 0, 200);
    }

    private void refreshList() {

        // The lists are cleared at once on the calling thread, while the refill happens later on
        // the storage queue for the account selected now.
        messageCache.clear();
        messages.clear();

        int account = UserConfig.selectedAccount;
        MessagesStorage.getInstance(account).getStorageQueue().postRunnable(() -> {
            loadMessages(account);
        });

    }

    /**
     * Start a new download.
     */
    private void startDownload(MessageObject mo) {
        AppLog.log("ssssss", "start");
        // The id is saved before the load starts, so a recreated service restores it.
        downloadMessageId = mo.getId();

        ApplicationLoader.superHelper.preferences.edit().putLong("DownloadManagerId", downloadMessageId).apply();

        l0_2 dl = MediaUtils.getMedia(mo);

        // Only media of type q1_2 is passed to loadFile; other media gets no load call here but
        // still gets an observer below.
        if (dl instanceof q1_2) {
            FileLoader.getInstance(UserConfig.selectedAccount).loadFile((q1_2) dl,
                    mo, 1, 0);
        }


        File f = FileLoader.getPathToMessage(mo.messageOwner);
        // Registered for a file already on disk too, so its success callback moves the queue on.
        if (f != null)
            DownloadController.getInstance(UserConfig.selectedAccount).addLoadingFileObserver(
                    FileLoader.getAttachFileName(dl), mo, this);


        sendStatus("start");

    }


    /**
     * initial the next download if there is any.
     */
    private void startNextDownload() {
        // The scan runs from the end of a newest-first list, so the oldest undownloaded message
        // wins; with [C, B, A] and A already on disk, B is started.
        boolean found = false;

       for(int i=messages.size()-1;i>=0;i--){
           MessageObject mo = messages.get(i);
           if (!MediaUtils.isDownloaded(mo.messageOwner)) {
               startDownload(mo);
               found = true;
               break;
           }
       }

        // An empty list, or one where every file is present, ends the service.
        if (!found) shutdown();

    }

    /**
     * Stops the current download.
     */
    private void stopDownload() {
        AppLog.log("ssssss", "stop");
        // Cancels only when the message is in the cache; the broadcast still goes out either way.
        MessageObject mo = messageCache.get(downloadMessageId);
        if (mo != null) {
            l0_2 dl = MediaUtils.getMedia(mo);
            FileLoader.getInstance(UserConfig.selectedAccount).cancelLoadFile(FileLoader.getAttachFileName(dl), false);
        }
        // Sent before the id is reset, so receivers learn which message stopped.
        sendStatus("stop");

        downloadMessageId = 0;
        ApplicationLoader.superHelper.preferences.edit().putLong("DownloadManagerId", downloadMessageId).apply();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * this part runs at the start of every action.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {

        currentIntent = intent;

        // Handled at once, and the pending flag is cleared so the timer does not handle the same
        // intent again.
        if (listLoaded) {
            autoStartPending = false;
            handleAction();
        } else {
            // Before the list loads, only a stop with no running download acts at once; every
            // other intent waits for the timer.
            if (downloadMessageId == 0 && intent != null && "Supergram_STOP_DOWNLOAD_ACTION".equals(intent.getAction())) {
                shutdown();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        // Clearing the saved id means the next onCreate starts with no download set.
        ApplicationLoader.superHelper.preferences.edit().putLong("DownloadManagerId", 0).apply();

        super.onDestroy();
    }

    /**
     * Broadcast a message to all interested receivers.
     */
    private void sendStatus(String status) {
        // Local broadcast, received only inside this app's process, with the current id and
        // "start" or "stop".
        Intent intent = new Intent("Supergram_SEND_DATA_DOWNLOAD_ACTION");
        intent.putExtra("id", downloadMessageId);
        intent.putExtra("status", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    @Override
    public int getObserverTag() {
        // The id is narrowed to int, so only its low 32 bits form the tag.
        return (int) downloadMessageId;
    }
}
