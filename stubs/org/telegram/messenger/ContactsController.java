// Stand-in for the host app's contacts controller: records that contacts were read and synced.
package org.telegram.messenger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContactsController {

    private static final Map<Integer, ContactsController> instances = new ConcurrentHashMap<>();

    public volatile boolean contactsRead;
    public volatile boolean contactsSynced;

    public static ContactsController getInstance(int account) {
        return instances.computeIfAbsent(account, a -> new ContactsController());
    }

    /**
     * Only sets the flag; the host app's method loads the contacts.
     */
    public void readContacts() {
        contactsRead = true;
    }
}
