// Stand-in for the contacts sync with the messenger's server, which can't be had here: its
// background work records the sync on the selected account's ContactsController.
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
