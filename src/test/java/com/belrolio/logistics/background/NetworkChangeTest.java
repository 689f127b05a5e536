/*
 * Tests what happens when connectivity returns while on shift, with two jobs created offline and
 * the data download marked failed. A CONNECTIVITY_ACTION broadcast must send both offline jobs to
 * the test backend and make the current job's id positive. It must also set NTP_TIME from a
 * one-shot NTP server on loopback, bring Clock.now() within 2 s of system time and start
 * RequiredDataService. Running that started service must then clear DATA_DOWNLOAD_FAILED.
 */
package com.belrolio.logistics.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.belrolio.backend.BackendServer;
import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.model.Account;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.operations.JobUtils;
import com.belrolio.logistics.operations.PrefsStore;
import com.belrolio.logistics.ui.util.Clock;
import com.google.gson.JsonObject;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

/** When the network returns, the failed download is retried, offline jobs are sent and the clock is synced. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

    @Test
    public void theNetworkReturnRetriesTheDownloadSendsOfflineJobsAndSyncsTheClock() throws Exception {
        BackendServer backend = AppTest.backend();
        OnShift.start(1);
        Job first = offlineJob("Extra load");
        // Starting the first job makes it the current one, whose id must turn positive once it is
        // sent.
        JobUtils.startJob(first);
        offlineJob("Second load");
        // Marks the download failed, so the network return has a download to retry.
        PrefsStore.putBooleanPref(ApiManager.DATA_DOWNLOAD_FAILED, true);
        // Starts at 0, so a nonzero NTP_TIME later shows that a sync took place.
        assertEquals(0L, PrefsStore.getLongPref("NTP_TIME", 0L));

        // Closing the socket at the end of the block also ends the server thread if no request
        // ever came.
        try (DatagramSocket ntp = ntpServer()) {
            // A global broadcast, since CONNECTIVITY_ACTION is a system broadcast and not a local
            // one.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertTrue(AppTest.waitUntil(() -> JobUtils.getOfflineJobs().isEmpty()
                    && PrefsStore.getLongPref("NTP_TIME", 0L) != 0L));
        }
        assertTrue(descriptions(backend).containsAll(Set.of("Extra load", "Second load")));
        assertTrue(JobDao.getInstance().getCurrentJob().getId() > 0);
        // Clock.now() must agree with the system time within 2000 ms after the sync.
        assertEquals(System.currentTimeMillis(), Clock.now(), 2000);

        Intent retry = AppTest.started(RequiredDataService.class);
        assertNotNull(retry);
        // The intent the network return started is run directly, so the retry completes within the
        // test.
        Robolectric.buildService(RequiredDataService.class, retry).create().get().onHandleIntent(retry);
        assertFalse(PrefsStore.getBooleanPref(ApiManager.DATA_DOWNLOAD_FAILED, true));
    }

    /** A job created while offline, as the create-job screen keeps it. */
    private static Job offlineJob(String description) {
        Job job = JobUtils.createJob("ops@example.com", "Red Mesa Ops", "+13255550400", description, Account.NO_ACCOUNT_OPERATOR);
        // Minus the current time gives a negative id, apart from the positive ids the backend
        // assigns.
        job.setId(-Clock.now());
        JobUtils.addOfflineJob(job);
        return job;
    }

    private static Set<String> descriptions(BackendServer backend) {
        Set<String> created = new HashSet<>();
        for (JsonObject job : backend.records("jobs")) {
            // Only records with dispatchId -1 are counted, and the two offline jobs must be among
            // them.
            if (job.get("dispatchId").getAsLong() == -1) created.add(job.get("description").getAsString());
        }
        return created;
    }

    /** An NTP server on loopback port 123 that answers one request with this machine's time. */
    private static DatagramSocket ntpServer() throws IOException {
        // NTP's standard port 123, bound on loopback only.
        DatagramSocket socket = new DatagramSocket(123, InetAddress.getByName("localhost"));
        Thread server = new Thread(() -> {
            try {
                // 48 bytes is the size of an NTP packet without authentication.
                DatagramPacket in = new DatagramPacket(new byte[48], 48);
                socket.receive(in);
                NtpV3Impl request = new NtpV3Impl();
                request.setDatagramPacket(in);
                NtpV3Impl reply = new NtpV3Impl();
                reply.setMode(NtpV3Packet.MODE_SERVER);
                reply.setVersion(NtpV3Packet.VERSION_3);
                reply.setStratum(1);
                // NTP matches a reply to its request by copying the request's transmit time into
                // the originate field; the client uses it to work out the offset.
                reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
                reply.setReceiveTimeStamp(TimeStamp.getCurrentTime());
                reply.setTransmitTime(TimeStamp.getCurrentTime());
                DatagramPacket out = reply.getDatagramPacket();
                out.setSocketAddress(in.getSocketAddress());
                socket.send(out);
            } catch (IOException e) {
                // closed before a request came
            }
        });
        // A daemon thread, so one still blocked in receive cannot keep the JVM alive.
        server.setDaemon(true);
        server.start();
        return socket;
    }
}
