package util;

import android.app.PendingIntent;
import android.os.Build;
import android.util.Log;

public class AppLog {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /** Adds the flags that a PendingIntent needs on the running SDK. */
    public static int pendingIntentFlags(int flags) {
        // FLAG_IMMUTABLE exists from API 23; from Android 12 a PendingIntent needs it or
        // FLAG_MUTABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
        return flags;
    }
}
