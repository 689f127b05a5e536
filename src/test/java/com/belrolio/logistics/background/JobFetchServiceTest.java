package com.belrolio.logistics.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.dao.JobActionTable;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.model.Job;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JobFetchServiceTest {

    private static void push() {
        Robolectric.buildService(LogisticsFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage());
    }

    private static List<Long> jobIds() {
        List<Long> ids = new ArrayList<>();
        for (Job job : JobDao.getInstance().getAll(null)) ids.add(job.getId());
        return ids;
    }

    @Test
    public void aPushOnShiftFetchesTheTrucksJobsAndActionsAndTellsTheDriver() {
        AppTest.backend();
        OnShift.start(1);
        Context app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("job_task_action"));

        push();
        OnShift.run(JobFetchService.class);
        assertTrue(AppTest.waitUntil(() -> heard.contains("job_task_action")));
        // Truck 1's open jobs; job 3 is complete, job 4 is another hauler's.
        List<Long> ids = jobIds();
        assertTrue(ids.containsAll(List.of(1L, 2L)) && !ids.contains(3L) && !ids.contains(4L));
        assertEquals(2, JobActionTable.getInstance().getJobActionsBySpec(301).size());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(3101));
    }

    @Test
    public void offShiftNeitherAPushNorTheAlarmFetchesJobs() {
        AppTest.authorize();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        push();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Robolectric.buildService(JobFetchService.class).create().get().onHandleIntent(null);
        assertTrue(jobIds().isEmpty());
    }
}
