/*
 * Tests making a walk-in job from the job list. createJob opens MyTruckActivity, follows its
 * create-job button to CreateJobActivity, fills the four fields and submits. Online, the job
 * should appear on the backend with dispatchId −1 and become the current job. Offline, it should
 * be queued locally under a negative id and become current. Once connectivity returns, the queued
 * job should be sent and the current job should take the backend's id. Both tests put the driver
 * on shift with AppTest.onShift() before calling createJob.
 */
package com.belrolio.logistics.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrolio.backend.BackendServer;
import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.R;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.operations.JobUtils;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateJobActivityTest {

    /** On shift, through the job list, fills in the new-job screen and sends it. */
    private static CreateJobActivity createJob(String name) {
        MyTruckActivity truck = Robolectric.buildActivity(MyTruckActivity.class).setup().get();
        truck.findViewById(R.id.my_truck_create_job).performClick();
        // The create screen is built from the intent MyTruckActivity started, so it gets the same
        // extras as on a device.
        Intent next = shadowOf(truck).getNextStartedActivity();
        CreateJobActivity create = Robolectric.buildActivity(CreateJobActivity.class, next).setup().get();
        AppTest.type(create, R.id.create_job_email, "walkin@example.com");
        AppTest.type(create, R.id.create_job_name, name);
        AppTest.type(create, R.id.create_job_phone, "+13255550999");
        AppTest.type(create, R.id.create_job_description, "Haul a load on the spot");
        create.findViewById(R.id.create_job_button).performClick();
        return create;
    }

    /**
     * A linear search by requesterName that skips records without that field; null means no match,
     * which the offline test uses to show nothing was sent.
     */
    private static JsonObject serverJob(BackendServer backend, String name) {
        for (JsonObject job : backend.records("jobs")) {
            if (job.has("requesterName") && job.get("requesterName").getAsString().equals(name)) return job;
        }
        return null;
    }

    @Test
    public void newJobIsCreatedOnTheBackendAndBecomesCurrent() {
        BackendServer backend = AppTest.backend();
        AppTest.onShift();
        CreateJobActivity create = createJob("Walk In");
        // Submission finishes asynchronously, and the activity finishing marks it done.
        assertTrue(AppTest.waitUntil(create::isFinishing));
        JsonObject job = serverJob(backend, "Walk In");
        assertEquals(-1, job.get("dispatchId").getAsLong());
        // The local current job must carry the id the backend assigned.
        assertEquals(job.get("id").getAsLong(), JobDao.getInstance().getCurrentJob().getId());
    }

    @Test
    public void offlineJobIsQueuedAndSentWhenTheNetworkReturns() {
        BackendServer backend = AppTest.backend();
        AppTest.onShift();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored later in the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        CreateJobActivity create = createJob("Offline Walk In");
        assertTrue(AppTest.waitUntil(create::isFinishing));
        Job queued = JobUtils.getOfflineJobs().get(0);
        // A negative id marks a job that so far exists only on the device.
        assertTrue(queued.getId() < 0);
        assertEquals(queued.getId(), JobDao.getInstance().getCurrentJob().getId());
        assertNull(serverJob(backend, "Offline Walk In"));

        shadowOf(cm).setActiveNetworkInfo(network);
        // Restoring the shadow's network info is not announced on its own, so the test sends
        // CONNECTIVITY_ACTION to let the app notice.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppTest.waitUntil(() -> JobUtils.getOfflineJobs().isEmpty()));
        JsonObject job = serverJob(backend, "Offline Walk In");
        // After the send, the negative local id must be replaced by the backend's id for the
        // current job.
        assertEquals(job.get("id").getAsLong(), JobDao.getInstance().getCurrentJob().getId());
    }
}
