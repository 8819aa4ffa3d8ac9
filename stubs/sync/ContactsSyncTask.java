// Stand-in for the contacts sync with the messenger's server: records it on the selected account.
package sync;

import android.content.Context;
import android.os.AsyncTask;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.UserConfig;

public class ContactsSyncTask extends AsyncTask<Void, Void, Void> {

    public ContactsSyncTask(Context context) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        ContactsController.getInstance(UserConfig.selectedAccount).contactsSynced = true;
        return null;
    }
}
