// Stand-in for the host app's utilities.
package org.telegram.messenger;

import android.text.format.Formatter;

public class AndroidUtilities {

    /**
     * Both flags are ignored and Android's short formatter picks the text, unlike the host app,
     * whose own formatting uses them.
     */
    public static String formatFileSize(long size, boolean removeZero, boolean makeShort) {
        return Formatter.formatShortFileSize(ApplicationLoader.applicationContext, size);
    }
}
