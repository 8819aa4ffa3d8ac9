// Stand-in for the host app's main screen, the download notification's tap target.
package org.telegram.ui;

import android.app.Activity;

public class LaunchActivity extends Activity {
}
