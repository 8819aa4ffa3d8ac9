// Stand-in for the host app's file loader and file servers: copies a document in chunks from the
// app's files folder "server" (the preference "file_server") to "downloads".
package org.telegram.messenger;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.telegram.messenger.DownloadController.FileDownloadProgressListener;
import org.telegram.tgnet.l0_2;
import org.telegram.tgnet.m3_2;
import org.telegram.tgnet.q1_2;

public class FileLoader {

    private static final Map<Integer, FileLoader> instances = new ConcurrentHashMap<>();

    private final int account;
    // The running copy of each file name.
    private final Map<String, Thread> loads = new ConcurrentHashMap<>();

    private FileLoader(int account) {
        this.account = account;
    }

    public static FileLoader getInstance(int account) {
        return instances.computeIfAbsent(account, FileLoader::new);
    }

    public static String getAttachFileName(l0_2 media) {
        return media instanceof q1_2 ? ((q1_2) media).id + ".dat" : "";
    }

    public static File getPathToMessage(m3_2 message) {
        return message.document == null ? null : file("downloads", getAttachFileName(message.document));
    }

    private static File file(String folder, String name) {
        return new File(new File(ApplicationLoader.applicationContext.getFilesDir(), folder), name);
    }

    /**
     * Priority and cacheType are ignored and each copy starts at once on its own thread, whereas
     * the host app's loader queues loads by priority.
     */
    public void loadFile(q1_2 document, Object parentObject, int priority, int cacheType) {
        String name = getAttachFileName(document);
        File source = file(ApplicationLoader.superHelper.preferences.getString("file_server", "server"), name);
        File target = file("downloads", name), temp = file("downloads", name + ".temp");
        Thread load = new Thread(() -> {
            Thread self = Thread.currentThread();
            target.getParentFile().mkdirs();
            try (FileInputStream in = new FileInputStream(source); FileOutputStream out = new FileOutputStream(temp)) {
                byte[] chunk = new byte[16 * 1024];
                long loaded = 0, total = source.length();
                for (int n; loads.get(name) == self && (n = in.read(chunk)) > 0; ) {
                    out.write(chunk, 0, n);
                    long size = loaded += n;
                    report(name, self, false, o -> o.onProgressDownload(name, size, total));
                }
            } catch (IOException e) {
                report(name, self, true, o -> o.onFailedDownload(name, false));
                return;
            }
            report(name, self, true, o -> {
                if (temp.renameTo(target)) o.onSuccessDownload(name);
                else o.onFailedDownload(name, false);
            });
        });
        loads.put(name, load);
        load.start();
    }

    // Hands the event to the file's observer on the main thread unless the load was cancelled.
    private void report(String name, Thread load, boolean last, Consumer<FileDownloadProgressListener> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!(last ? loads.remove(name, load) : loads.get(name) == load)) return;
            Map<String, FileDownloadProgressListener> observers = DownloadController.getInstance(account).observers;
            FileDownloadProgressListener observer = last ? observers.remove(name) : observers.get(name);
            if (observer != null) event.accept(observer);
        });
    }

    public void cancelLoadFile(String fileName, boolean deleteFile) {
        loads.remove(fileName);
    }
}
