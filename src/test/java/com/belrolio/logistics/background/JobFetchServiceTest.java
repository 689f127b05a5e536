/*
 * Tests that a Firebase push received on shift leads to JobFetchService storing the truck's open
 * jobs and their actions from the test backend. The tests also check that it broadcasts
 * "job_task_action" locally and posts notification 3101. Off shift, a push starts no service, and
 * running the fetch directly stores no jobs. push() hands an empty RemoteMessage straight to a
 * created messaging service, so these tests depend on the push handler itself and not on any
 * message payload.
 */
package com.belrolio.logistics.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.dao.JobActionTable;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class JobFetchServiceTest {

    private static void push() {
        // An empty message: the handler is expected to act on any push, whatever it carries.
        Robolectric.buildService(LogisticsFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage());
    }

    @Test
    public void aPushOnShiftFetchesTheTrucksJobsAndActionsAndTellsTheDriver() {
        AppTest.backend();
        OnShift.start(1);
        Context app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        // Registered before the push so the broadcast cannot be sent before anyone listens; the
        // receiver only records the action.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("job_task_action"));

        push();
        // Runs the fetch service so its download and storage take place within the test.
        AppTest.run(JobFetchService.class);
        assertTrue(AppTest.waitUntil(() -> heard.contains("job_task_action")));
        // Truck 1's open jobs; job 3 is complete, job 4 is another hauler's.
        Set<Long> ids = OnShift.jobIds();
        assertTrue(ids.containsAll(List.of(1L, 2L)) && !ids.contains(3L) && !ids.contains(4L));
        // Both actions of job specification 301 are stored with the jobs.
        assertEquals(2, JobActionTable.getInstance().getJobActionsBySpec(301).size());
        assertNotNull(AppTest.notification(3101));
    }

    @Test
    public void offShiftNeitherAPushNorTheAlarmFetchesJobs() {
        AppTest.authorize();
        // Cleared first, so getNextStartedService returning null proves the push started nothing.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        push();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // A null intent: off shift the fetch must store nothing however it is started.
        Robolectric.buildService(JobFetchService.class).create().get().onHandleIntent(null);
        assertTrue(OnShift.jobIds().isEmpty());
    }
}
