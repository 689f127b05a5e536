/*
 * Tests PurgeStaleDataService. Two jobs for truck 1 are put on the test backend, each due to end 4
 * s from now, and are fetched through JobFetchService. One is made the current job. Once
 * Clock.now() has passed the end time, the purge must delete only the other one, and the remaining
 * jobs, seed jobs included, must stay.
 */
package com.belrolio.logistics.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belrolio.backend.BackendServer;
import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.ui.util.Clock;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

/** The purge deletes the jobs that ended before now, except the current one. */
@RunWith(RobolectricTestRunner.class)
public class PurgeTest {

    @Test
    public void jobsThatEndedAreDeletedButNotTheCurrentOne() {
        BackendServer backend = AppTest.backend();
        OnShift.start(1);
        // Four seconds ahead, so both jobs have not yet ended when they are fetched.
        long end = System.currentTimeMillis() + 4000;
        long current = job(backend, end), ended = job(backend, end);
        Robolectric.buildService(JobFetchService.class).create().get().onHandleIntent(new Intent());
        Set<Long> ids = OnShift.jobIds();
        // More than two ids, so the seed jobs are present as well, and the purge must leave them.
        assertTrue(ids.containsAll(Set.of(current, ended)) && ids.size() > 2);
        JobDao.getInstance().setCurrentJob(JobDao.getInstance().getJobById(current));

        // Waits on Clock.now(), the time the app judges endings by, not on the system clock.
        assertTrue(AppTest.waitUntil(() -> Clock.now() > end));
        Robolectric.buildService(PurgeStaleDataService.class).create().get().onHandleIntent(new Intent());
        // The expected set is everything fetched except the ended, non-current job.
        ids.remove(ended);
        assertEquals(ids, OnShift.jobIds());
    }

    private static long job(BackendServer backend, long end) {
        // put returns the stored record, whose assigned id is used as the job id.
        return backend.put("jobs", JsonParser.parseString("{\"status\":\"SCHEDULED\",\"dispatchDescription\":\"Short haul\","
                + "\"haulerAccountId\":10,\"operatorAccountId\":20,\"dispatchId\":5100,\"jobSpecificationId\":301,\"truckId\":1,"
                + "\"startTimestamp\":0,\"endTimestamp\":0,\"scheduledStartTimestamp\":0,\"scheduledEndTimestamp\":" + end + "}")
                .getAsJsonObject()).get("id").getAsLong();
    }
}
