/*
 * Drives DownloadService with intents under Robolectric and checks which of account 0's messages
 * it downloads, in what order, and that it then stops itself. Tests put message rows in the stub
 * database and documents in the files folder "server". They then check the notification title, the
 * copied bytes and the ordered "start"/"stop" broadcasts. Loader reports and broadcasts only
 * arrive when the main looper is idled, which awaitShutdown does last.
 */
package com.oblebex.dlmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.UserConfig;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Account 0's client user id; the refresh test expects the row stored with USER + 1 never to
     * start.
     */
    private static final long USER = 77;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = ApplicationLoader.superHelper.preferences;
    // The local broadcasts, as "status id".
    private final List<String> statuses = new ArrayList<>();
    private ServiceController<DownloadService> controller;

    @Before
    public void setUp() {
        UserConfig.selectedAccount = 0;
        UserConfig.getInstance(0).clientUserId = USER;
        // Local broadcasts arrive through the main looper, so entries only appear while
        // awaitShutdown idles it; a missing id shows as -1.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getStringExtra("status") + " " + intent.getLongExtra("id", -1));
            }
        }, new IntentFilter("Supergram_SEND_DATA_DOWNLOAD_ACTION"));
    }

    @Test
    public void refreshReloadsTheSelectedAccountsRows() throws Exception {
        addMessage(1, USER, "one");
        startAndAwaitTitle(start(1), "one…");
        addMessage(2, USER, "two");
        addMessage(3, USER + 1, "three");
        command(new Intent("Supergram_REFRESH_DOWNLOAD_LIST_ACTION"));
        awaitStorage();

        command(start(2));
        // The preference holds the running id, so 2 replaced 1.
        assertEquals(2, preferences.getLong("DownloadManagerId", 0));
        command(start(3));
        // Message 3, of another user, is never started, and message 1, stopped for 2, is not taken
        // up again.
        awaitShutdown("start 1", "stop 1", "start 2", "stop 2");
    }

    @Test
    public void startDownloadsTheFileThenTheNextAndShutsDown() throws Exception {
        byte[] older = addMessage(1, USER, "older");
        byte[] newer = addMessage(2, USER, "newer");
        startAndAwaitTitle(start(2), "newer…");

        awaitShutdown("start 2", "stop 2", "start 1", "stop 1");
        // Each document differs at the byte of its id, so swapped files would fail.
        assertArrayEquals(newer, Files.readAllBytes(download(2).toPath()));
        assertArrayEquals(older, Files.readAllBytes(download(1).toPath()));
    }

    @Test
    public void startWithoutIdTakesTheOldestNotDownloadedOnce() throws Exception {
        addMessage(1, USER, "first");
        addMessage(2, USER, "second");
        addMessage(3, USER, "third");
        // Any file at message 1's download path counts as downloaded, leaving 2 as the oldest.
        write(download(1), new byte[1]);
        controller = Robolectric.buildService(DownloadService.class).create();
        // Lets what creation queued on storage finish before the start without an id.
        awaitStorage();
        command(new Intent("Supergram_START_DOWNLOAD_ACTION"));
        awaitTitle("second…");
        awaitShutdown("start 2", "stop 2", "start 3", "stop 3");
    }

    @Test
    public void notificationStopCancelsAndShutsDown() throws Exception {
        addMessage(1, USER, "one");
        startAndAwaitTitle(start(1), "one…");
        // Calls the progress callback directly, as the loader's own reports stay queued on the
        // main looper, which has not been idled.
        controller.get().onProgressDownload("11.dat", 0, 0);
        assertEquals(NotificationManager.IMPORTANCE_LOW, app.getSystemService(NotificationManager.class).getNotificationChannel("supergram_21812").getImportance());
        Notification.Action stop = notification().actions[0];
        assertEquals("Stop", stop.title.toString());
        command(shadowOf(stop.actionIntent).getSavedIntent());
        awaitShutdown("start 1", "stop 1");
        // The loader renames the temp file into downloads only in its last report and only while
        // the load is still registered, so the missing file shows that the stop cancelled it.
        assertFalse(download(1).exists());
    }

    @Test
    public void failedDownloadShutsDown() throws Exception {
        addMessage(1, USER, "one");
        // Without the source, the copy's FileInputStream throws and the loader reports a failure.
        new File(app.getFilesDir(), "server/11.dat").delete();
        startAndAwaitTitle(start(1), "one…");
        awaitShutdown("start 1", "stop 1");
    }

    @Test
    public void startingTheIdThatARecreatedServiceWasRunningTurnsItOff() throws Exception {
        addMessage(1, USER, "one");
        preferences.edit().putLong("DownloadManagerId", 1).apply();
        // Stores id 1 as a recreated service would find it; starting 1 then gives only "stop 1",
        // so no title is awaited.
        startAndAwaitTitle(start(1), null);
        awaitShutdown("stop 1");
    }

    private static Intent start(long id) {
        return new Intent("Supergram_START_DOWNLOAD_ACTION").putExtra("id", id);
    }

    // A message of the date id * 100 with the document id + 10, whose bytes go on the file server.
    private byte[] addMessage(int id, long user, String text) throws IOException {
        // For "one": constructor 1, length 3, the 3 text bytes and document id 11, 19 bytes in
        // all; sizing from text.length() matches the byte count only for ASCII text.
        byte[] data = ByteBuffer.allocate(16 + text.length()).putInt(1).putInt(text.length()).put(text.getBytes()).putLong(id + 10).array();
        File file = MessagesStorage.getInstance(0).getDatabase().file;
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            database.execSQL("INSERT INTO super_idm VALUES (?, ?, ?, ?, ?)", new Object[]{id, 0, id * 100, data, user});
        }
        byte[] document = new byte[100_000];
        // Seven 16 KiB chunks in the stub loader; the 1 at index id makes each document unique.
        document[id] = 1;
        write(new File(app.getFilesDir(), "server/" + (id + 10) + ".dat"), document);
        return document;
    }

    private static void write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    private File download(int id) {
        return new File(app.getFilesDir(), "downloads/" + (id + 10) + ".dat");
    }

    // Starts the service as Android does, the list loading once the intent has come, so that the
    // timer acts on it; its next notification shows the started message. The main looper waits.
    private void startAndAwaitTitle(Intent intent, String title) throws InterruptedException {
        CompletableFuture<Void> started = new CompletableFuture<>();
        // The storage queue is one thread, so this join holds back everything posted after it
        // until complete below; the service thus has its start command before the list loads.
        MessagesStorage.getInstance(0).getStorageQueue().postRunnable(started::join);
        controller = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        started.complete(null);
        awaitTitle(title);
    }

    private void awaitTitle(String title) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about 5 s; a null title skips both the wait and the
        // check.
        for (int i = 0; title != null && i < 200 && !title.equals(title()); i++) Thread.sleep(25);
        if (title != null) assertEquals(title, title());
    }

    // Waits for what the storage queue already holds.
    private static void awaitStorage() {
        // Runs an empty task on the queue and joins it; as the queue runs tasks in order on one
        // thread, all earlier tasks have then run.
        CompletableFuture.runAsync(() -> { }, MessagesStorage.getInstance(0).getStorageQueue()::postRunnable).join();
    }

    private Notification notification() {
        return shadowOf(controller.get()).getLastForegroundNotification();
    }

    private String title() {
        return notification() == null ? null : String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    // Hands the running service another intent; the main looper waits.
    private void command(Intent intent) {
        controller.get().onStartCommand(intent, 0, 2);
    }

    private void awaitShutdown(String... expectedStatuses) throws InterruptedException {
        Intent stopped = null;
        // Up to 250 rounds of idling and 20 ms sleeps, about 5 s, until Robolectric reports a
        // stopped service.
        for (int i = 0; i < 250 && stopped == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            stopped = shadowOf(app).getNextStoppedService();
            if (stopped == null) Thread.sleep(20);
        }
        assertNotNull(stopped);
        // One more idle delivers the broadcasts posted with the stop.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(expectedStatuses), statuses);
        // The default -1 fails the check if the key was removed, so the service must store 0.
        assertEquals(0, preferences.getLong("DownloadManagerId", -1));
    }
}
