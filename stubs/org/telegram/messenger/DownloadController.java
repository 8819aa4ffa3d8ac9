// Stand-in for the host app's download controller: keeps each file's observer for FileLoader.
package org.telegram.messenger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadController {

    public interface FileDownloadProgressListener {
        void onFailedDownload(String fileName, boolean canceled);
        void onSuccessDownload(String fileName);
        void onProgressDownload(String fileName, long downloadSize, long totalSize);
        void onProgressUpload(String fileName, long uploadSize, long totalSize, boolean isEncrypted);
        int getObserverTag();
    }

    private static final Map<Integer, DownloadController> instances = new ConcurrentHashMap<>();

    final Map<String, FileDownloadProgressListener> observers = new ConcurrentHashMap<>();

    public static DownloadController getInstance(int account) {
        return instances.computeIfAbsent(account, a -> new DownloadController());
    }

    /**
     * Keeps one observer per file name, the last one added, and ignores the message; the host app
     * keeps a list of observers for each file.
     */
    public void addLoadingFileObserver(String fileName, MessageObject messageObject, FileDownloadProgressListener observer) {
        observers.put(fileName, observer);
    }
}
