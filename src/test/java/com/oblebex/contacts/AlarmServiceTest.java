/*
 * Checks that only the "Check All" broadcast to AlarmService reads and syncs contacts, and only
 * for the selected account.
 */
package com.oblebex.contacts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.UserConfig;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    @Test
    public void checkAllReadsAndSyncsTheSelectedAccountsContacts() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // Account 1 rather than 0, so the last check can tell the selected controller from account
        // 0's.
        UserConfig.selectedAccount = 1;
        ContactsController selected = ContactsController.getInstance(1);

        app.sendBroadcast(new Intent("check none").setClass(app, AlarmService.class));
        // Robolectric delivers the broadcast through the main looper, so the looper is idled
        // before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(selected.contactsRead);

        app.sendBroadcast(new Intent("Check All").setClass(app, AlarmService.class));
        // Up to 200 idles with 10 ms sleeps, about 2 s, as the sync flag can be set off the main
        // thread after the broadcast.
        for (int i = 0; i < 200 && !selected.contactsSynced; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(selected.contactsRead && selected.contactsSynced);
        ContactsController other = ContactsController.getInstance(0);
        assertFalse(other.contactsRead || other.contactsSynced);
    }
}
