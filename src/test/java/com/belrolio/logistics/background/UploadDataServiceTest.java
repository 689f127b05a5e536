/*
 * Tests UploadDataService's pass over the locally kept shift data. Logs, waypoints, shifts, routes
 * and site visits should reach the test backend, and each local table should be emptied only after
 * the backend takes its rows. Job completions the server cannot take are queued in
 * JobCompletionStore and should be sent on a later pass. Other checks cover which idle stops and
 * site visits are dropped, merged or held back. The backend is shared across tests, so the tests
 * compare record counts taken before the pass, and the job tests put job 1 back when they finish.
 */
package com.belrolio.logistics.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.belrolio.backend.BackendServer;
import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.dao.FluidTypeTable;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.dao.LogRepository;
import com.belrolio.logistics.dao.ModelTable;
import com.belrolio.logistics.dao.RouteDao;
import com.belrolio.logistics.dao.ShiftDao;
import com.belrolio.logistics.dao.SiteRepository;
import com.belrolio.logistics.dao.SiteVisitRepository;
import com.belrolio.logistics.dao.WaypointDao;
import com.belrolio.logistics.location.JobCompletionStore;
import com.belrolio.logistics.log.DrivingTruckLog;
import com.belrolio.logistics.model.Site;
import com.belrolio.logistics.model.SiteVisit;
import com.belrolio.logistics.operations.JobUtils;
import com.belrolio.logistics.operations.RouteActions;
import com.belrolio.logistics.operations.ShiftActions;
import com.belrolio.logistics.ui.util.Clock;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadDataServiceTest {

    /**
     * SENT and KEPT are parallel: the i-th backend collection matches the i-th local table, and
     * the code below reads before[0] as logs and before[4] as site visits.
     */
    private static final String[] SENT = {"logs", "waypoints", "shifts", "routes", "site_visits"};
    private static final ModelTable<?>[] KEPT = {LogRepository.getInstance(), WaypointDao.getInstance(),
            ShiftDao.getInstance(), RouteDao.getInstance(), SiteVisitRepository.getInstance()};

    private static void upload() {
        // Calling onHandleIntent on a freshly created service runs one upload pass synchronously
        // on the test thread.
        Robolectric.buildService(UploadDataService.class).create().get().onHandleIntent(null);
    }

    @Test
    public void uploadSendsTheShiftsDataAndRemovesEachOnlyOnceAccepted() {
        BackendServer backend = AppTest.backend();
        // A copy of job 1 as the backend serves it now, so it can be restored after this test
        // completes it.
        JsonObject job1 = backend.records("jobs").get(0);
        OnShift.start(1);
        Location start = AppTest.location(31.9686, -99.9018);
        // The fetch brings the backend's jobs into JobDao, and marking them read adds read
        // timestamps; the checks below expect two receive and two read timestamps from these
        // steps.
        Robolectric.buildService(JobFetchService.class).create().get().onHandleIntent(null);
        JobDao jobs = JobDao.getInstance();
        JobUtils.markJobsRead(jobs.getAll(null));
        jobs.setCurrentJob(jobs.getById(1));
        Site site2 = SiteRepository.getInstance().getById(2);
        // Builds a route from site 1 to site 2, so the routes and waypoints tables have rows to
        // upload.
        RouteActions.startRoute(SiteRepository.getInstance().getById(1), FluidTypeTable.getInstance().getById(1),
                start, 0, new ArrayList<>());
        RouteActions.endRoute(site2, null);
        // A stop shorter than two minutes: the pair of logs is dropped, not sent.
        DrivingTruckLog.createLog(DrivingTruckLog.LogType.START_IDLE);
        DrivingTruckLog.createLog(DrivingTruckLog.LogType.START_ACTIVE);
        // Visits of a past hour: ten minutes at site 1, and (below) 40 s at site 3, too short to send.
        long now = Clock.now();
        SiteVisitRepository.getInstance().save(new SiteVisit("Dale Driver", "", 1, 10, 20, 901, now - 3_600_000, 1,
                now - 3_600_000, now - 3_000_000));
        int[] before = new int[SENT.length];
        // Counts are taken per collection, so the later checks only need each one to grow and do
        // not depend on totals left by other tests.
        for (int i = 0; i < SENT.length; i++) before[i] = backend.records(SENT[i]).size();

        // Going offline inside try/finally ensures a failed assertion cannot leave the later tests
        // without a network.
        AppTest.offline(true);
        try {
            // The completed job cannot be sent, so it is queued.
            ShiftActions.endShift(site2, AppTest.location(31.9776, -99.9018));
            // The completion is queued asynchronously, so the test polls until the store holds it.
            assertTrue(AppTest.waitUntil(() -> JobCompletionStore.load().size() == 1));
            upload();
            // With the backend unreachable nothing may be removed: every table, the queued
            // completion and both timestamp lists must survive the pass.
            for (ModelTable<?> table : KEPT) assertFalse(table.getAll(null).isEmpty());
            assertEquals(1, JobCompletionStore.load().size());
            assertEquals(2, JobUtils.getReceiveTimestamps().size());
            assertEquals(2, JobUtils.getReadTimestamps().size());
        } finally {
            AppTest.offline(false);
        }

        // This visit ended 960,000 ms (sixteen minutes) ago, so it is not held back as recent; the
        // empty tables checked below show it is dropped locally rather than kept.
        SiteVisitRepository.getInstance().save(new SiteVisit("Dale Driver", "", 1, 10, 20, 902, now - 1_000_000, 3,
                now - 1_000_000, now - 960_000));
        upload();
        for (ModelTable<?> table : KEPT) assertTrue(table.getAll(null).isEmpty());
        assertTrue(JobCompletionStore.load().isEmpty());
        assertTrue(JobUtils.getReceiveTimestamps().isEmpty());
        assertTrue(JobUtils.getReadTimestamps().isEmpty());
        // The collection name is the assertion message, so a failure shows which upload did not
        // arrive.
        for (int i = 0; i < SENT.length; i++) assertTrue(SENT[i], backend.records(SENT[i]).size() > before[i]);
        List<JsonObject> logs = backend.records("logs");
        for (JsonObject log : logs.subList(before[0], logs.size())) {
            // Only logs added in this pass are checked, and none of them may belong to the short
            // idle pair.
            assertFalse(log.get("label").getAsString().matches("START_(IDLE|ACTIVE)"));
        }
        List<JsonObject> visits = backend.records("site_visits");
        // Exactly one new visit is expected: the ten-minute one at site 1.
        assertEquals(before[4] + 1, visits.size());
        assertEquals(1, visits.get(visits.size() - 1).get("siteId").getAsLong());
        JsonObject job = backend.records("jobs").get(0);
        // The completion queued while offline should now be on the backend with status COMPLETE
        // and both timestamps set.
        assertEquals("COMPLETE", job.get("status").getAsString());
        assertNotEquals(0, job.get("readTimestamp").getAsLong());
        assertNotEquals(0, job.get("receiveTimestamp").getAsLong());
        backend.put("jobs", job1); // open again for the other tests
    }

    @Test
    public void onShiftAMergedVisitIsSentOnceWhenReadyAndOfThreeQuickChangesTheLastIsSent() {
        BackendServer backend = AppTest.backend();
        OnShift.start(1);
        long now = Clock.now();
        // Site 1 twice, three minutes apart (one visit), and site 3 left a minute ago (may still grow).
        SiteVisitRepository visits = SiteVisitRepository.getInstance();
        // Visit 911 ends at now − 2,400,000 and visit 912 starts at now − 2,220,000, a gap of
        // 180,000 ms.
        visits.save(new SiteVisit("Dale Driver", "", 1, 10, 20, 911, now - 3_000_000, 1, now - 3_000_000, now - 2_400_000));
        visits.save(new SiteVisit("Dale Driver", "", 1, 10, 20, 912, now - 2_220_000, 1, now - 2_220_000, now - 1_800_000));
        visits.save(new SiteVisit("Dale Driver", "", 1, 10, 20, 913, now - 700_000, 3, now - 700_000, now - 60_000));
        // Three quick changes: idle, active, idle. Only the last one is expected to be sent.
        DrivingTruckLog.createLog(DrivingTruckLog.LogType.START_IDLE);
        DrivingTruckLog.createLog(DrivingTruckLog.LogType.START_ACTIVE);
        DrivingTruckLog.createLog(DrivingTruckLog.LogType.START_IDLE);
        int sentVisits = backend.records("site_visits").size();
        int sentLogs = backend.records("logs").size();

        upload();
        List<JsonObject> sent = backend.records("site_visits");
        assertEquals(sentVisits + 1, sent.size());
        // The merged visit runs from the first visit's start to the second one's end: 3,000,000 −
        // 1,800,000 = 1,200,000 ms, twenty minutes.
        assertEquals(now - 3_000_000, sent.get(sentVisits).get("startTimestamp").getAsLong());
        assertEquals(now - 1_800_000, sent.get(sentVisits).get("endTimestamp").getAsLong());
        List<SiteVisit> kept = visits.getAll(null);
        // Visit 913 ended only 60,000 ms ago, so it is kept locally and not sent.
        assertEquals(1, kept.size());
        assertEquals(913, kept.get(0).getId());
        List<String> labels = new ArrayList<>();
        for (JsonObject log : backend.records("logs").subList(sentLogs, backend.records("logs").size())) {
            labels.add(log.get("label").getAsString());
        }
        // The exact list shows the START_SHIFT from OnShift.start and the final START_IDLE, with
        // the earlier idle/active pair gone.
        assertEquals(List.of("START_SHIFT", "START_IDLE"), labels);
    }

    @Test
    public void aJobUpdateTheServerRejectsIsQueuedAndTheNextUploadSendsIt() {
        BackendServer backend = AppTest.backend();
        JsonObject job1 = backend.records("jobs").get(0);
        OnShift.start(1);
        Robolectric.buildService(JobFetchService.class).create().get().onHandleIntent(null);
        JobDao jobs = JobDao.getInstance();
        jobs.setCurrentJob(jobs.getById(1));
        // The rejecting mode is switched off in finally, so it cannot leak into the other tests.
        AppTest.rejecting(true);
        try {
            JobUtils.completeJob(jobs.getCurrentJob());
            assertTrue(AppTest.waitUntil(() -> JobCompletionStore.load().size() == 1));
        } finally {
            AppTest.rejecting(false);
        }
        // The next pass, with the server accepting again, should send the queued update and empty
        // the store.
        upload();
        assertTrue(JobCompletionStore.load().isEmpty());
        assertEquals("COMPLETE", backend.records("jobs").get(0).get("status").getAsString());
        backend.put("jobs", job1); // open again for the other tests
    }
}
