// Stand-in for the host app's Application: keeps its Context and preferences for the others.
package org.telegram.messenger;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class ApplicationLoader extends Application {

    public static Context applicationContext;
    public static SuperHelper superHelper = new SuperHelper();

    public static class SuperHelper {
        public SharedPreferences preferences;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        superHelper.preferences = getSharedPreferences("superhelper", MODE_PRIVATE);
    }
}
