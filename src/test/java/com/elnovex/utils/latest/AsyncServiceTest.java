/*
 * Checks that AsyncService's executor queues runnables and runs them in submission order only when
 * the service handles start commands. execute does not run the work itself; each call asks the
 * system to start AsyncService. The test then drives the service by hand through a Robolectric
 * ServiceController and waits on a latch until both runnables have finished.
 */
package com.elnovex.utils.latest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncServiceTest {

    @Test
    public void queuedRunnablesRunInOrderOnTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // CopyOnWriteArrayList lets runnables add entries from another thread while the test reads
        // the list.
        final List<String> ran = new CopyOnWriteArrayList<String>();
        final CountDownLatch done = new CountDownLatch(2);
        Executor executor = AsyncService.getExecutor(app);
        executor.execute(new Runnable() {
            public void run() {
                ran.add("first");
                done.countDown();
            }
        });
        executor.execute(new Runnable() {
            public void run() {
                ran.add("second");
                done.countDown();
            }
        });
        // Nothing has run yet, because work runs only when the service receives a start command.
        assertEquals(Collections.emptyList(), ran);

        // Each execute asks the system to start the service; the manifest must declare it.
        Intent start = shadowOf(app).getNextStartedService();
        // resolveService returns null when the manifest lacks the service, so a missing
        // declaration fails here.
        assertNotNull(app.getPackageManager().resolveService(start, 0));
        assertNotNull(shadowOf(app).getNextStartedService());
        // Exactly two start requests were made, one for each execute.
        assertNull(shadowOf(app).getNextStartedService());

        ServiceController<AsyncService> service = Robolectric.buildService(AsyncService.class, start).create();
        // One more start request than jobs: the last one finds the queue empty and runs nothing.
        service.startCommand(0, 1).startCommand(0, 2).startCommand(0, 3);
        // The work may finish off the test thread, so the test waits up to five seconds for both
        // countdowns instead of asserting at once.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        service.destroy();
        // Comparing the list after destroy confirms first-in, first-out execution.
        assertEquals(Arrays.asList("first", "second"), ran);
    }
}
