// Stand-in for the host app's SQLite wrapper; opening a file creates the missing super_idm table.
package org.telegram.SQLite;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SQLiteDatabase {

    public final File file;
    private final android.database.sqlite.SQLiteDatabase database;

    public SQLiteDatabase(File file) throws IOException {
        this.file = file;
        database = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        try (InputStream schema = SQLiteDatabase.class.getResourceAsStream("/super_idm.sql")) {
            database.execSQL(new String(schema.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public SQLiteCursor queryFinalized(String sql) {
        return new SQLiteCursor(database.rawQuery(sql, null));
    }
}
