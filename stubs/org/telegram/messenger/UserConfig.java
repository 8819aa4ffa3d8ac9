// Stand-in for the host app's per-account user settings.
package org.telegram.messenger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserConfig {

    private static final Map<Integer, UserConfig> instances = new ConcurrentHashMap<>();

    public static int selectedAccount;

    public long clientUserId;

    public static UserConfig getInstance(int account) {
        return instances.computeIfAbsent(account, a -> new UserConfig());
    }
}
