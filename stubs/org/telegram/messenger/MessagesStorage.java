// Stand-in for the host app's storage: a SQLite file and a queue thread an account.
package org.telegram.messenger;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.telegram.SQLite.SQLiteDatabase;

public class MessagesStorage {

    private static final Map<Integer, MessagesStorage> instances = new ConcurrentHashMap<>();

    private final int account;
    private final DispatchQueue storageQueue = new DispatchQueue();
    private SQLiteDatabase database;

    private MessagesStorage(int account) {
        this.account = account;
    }

    public static MessagesStorage getInstance(int account) {
        return instances.computeIfAbsent(account, MessagesStorage::new);
    }

    public synchronized SQLiteDatabase getDatabase() throws IOException {
        File file = ApplicationLoader.applicationContext.getDatabasePath("account" + account + ".db");
        if (database == null || !database.file.equals(file)) database = new SQLiteDatabase(file);
        return database;
    }

    public DispatchQueue getStorageQueue() {
        return storageQueue;
    }
}
