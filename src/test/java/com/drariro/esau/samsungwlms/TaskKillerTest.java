/*
 * Runs a TaskKiller twice on one search task: once before the task is executed, when it must stay
 * uncancelled, and once while its background work is blocked, when it must end up cancelled.
 */
package com.drariro.esau.samsungwlms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class TaskKillerTest {

    @Test
    public void cancelsOnlyATaskThatIsStillRunning() throws InterruptedException {
        final CountDownLatch started = new CountDownLatch(1);
        AsyncTask<String, Void, String> search = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... param) {
                started.countDown();
                try {
                    // A latch that nothing counts down blocks forever, so the task stays running
                    // until something interrupts it.
                    new CountDownLatch(1).await();
                } catch (InterruptedException cancelled) {
                    // cancel(true) interrupts the search that hangs
                }
                return null;
            }
        };
        new TaskKiller(search, "test").run();
        assertFalse(search.isCancelled());

        search.execute();
        // Waiting for the background work to begin means the second TaskKiller sees a task that is
        // really running, not one still queued.
        started.await();
        new TaskKiller(search, "test").run();
        assertTrue(search.isCancelled());
    }
}
