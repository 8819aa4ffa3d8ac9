/*
 * Broadcast receiver that, for an intent whose action is "check all" in any letter case, rereads
 * contacts for the selected account and then runs a ContactsSyncTask; other actions are ignored.
 */
package com.oblebex.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.UserConfig;

import sync.ContactsSyncTask;

public class AlarmService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equalsIgnoreCase("check all")) {

            // The account is whichever one is selected when the broadcast arrives, not one carried
            // in the intent.
            final int currentAccount = UserConfig.selectedAccount;

            ContactsController.getInstance(currentAccount).readContacts();
            new ContactsSyncTask(context).execute();

        }


    }
}
