// Stand-in for the host app's queue: runs its runnables in order on one background thread.
package org.telegram.messenger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DispatchQueue {

    private final ExecutorService thread = Executors.newSingleThreadExecutor();

    public void postRunnable(Runnable runnable) {
        thread.execute(runnable);
    }
}
