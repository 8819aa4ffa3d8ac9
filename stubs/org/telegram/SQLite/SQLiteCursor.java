// Stand-in for the host app's SQLite cursor.
package org.telegram.SQLite;

import android.database.Cursor;

import org.telegram.tgnet.NativeByteBuffer;

public class SQLiteCursor {

    private final Cursor cursor;

    SQLiteCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean next() {
        return cursor.moveToNext();
    }

    public int intValue(int column) {
        return cursor.getInt(column);
    }

    public NativeByteBuffer byteBufferValue(int column) {
        byte[] bytes = cursor.getBlob(column);
        return bytes == null ? null : new NativeByteBuffer(bytes);
    }

    public void dispose() {
        cursor.close();
    }
}
