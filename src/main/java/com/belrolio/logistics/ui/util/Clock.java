package com.belrolio.logistics.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.operations.PrefsStore;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;

/**
 * The app's clock: the device time corrected by the offset last measured against an NTP server.
 * The offset and the time of the sync are kept in the default preferences.
 */
public class Clock {

    private static final String NTP_TIME = "NTP_TIME";
    private static final String NTP_OFFSET = "NTP_OFFSET";

    /**
     * Boxed so null can mean not yet loaded; volatile so callers of now() see the value the sync
     * thread writes.
     */
    private static volatile Long offset;

    /**
     * Corrected time in ms since epoch. Works before init: the stored offset is read on first use.
     */
    public static long now() {
        if (offset == null) {
            init(ShaleApplication.getInstance());
        }
        // Example: device time 1,000,000 ms with offset -250 gives 999,750.
        return System.currentTimeMillis() + offset;
    }

    /**
     * Loads the offset stored by the last sync (0 if never synced).
     */
    public static void init(Context context) {
        // Reloading after a sync gives the same value the sync already set.
        offset = PrefsStore.getLongPref(NTP_OFFSET, 0L);
    }

    /**
     * Asks the NTP server (system property ntp.host) in the background. On success it stores the
     * offset and NTP_TIME, the corrected time of the sync; on failure NTP_TIME stays 0, so the next
     * network change tries again.
     */
    public static void syncNtpTime(final Context context) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                NTPUDPClient client = new NTPUDPClient();
                // Ten seconds at most for the reply, so a silent server does not hold the pool
                // thread for good.
                client.setDefaultTimeout(10000);
                try {
                    client.open();
                    // Tests set ntp.host to localhost; without the property the public pool is
                    // asked.
                    TimeInfo info = client.getTime(InetAddress.getByName(System.getProperty("ntp.host", "pool.ntp.org")));
                    info.computeDetails();
                    // Null when the reply carries no usable timestamps.
                    if (info.getOffset() != null) {
                        offset = info.getOffset();
                        PrefsStore.putLongPref(NTP_OFFSET, offset);
                        // The sync time uses the new offset, so it is already in corrected time.
                        PrefsStore.putLongPref(NTP_TIME, System.currentTimeMillis() + offset);
                    }
                } catch (IOException e) {
                    // unreachable server: the device time stays in use
                } finally {
                    // Runs on every path, timeout included, so the socket is released.
                    client.close();
                }
            }
        });
    }

    /**
     * Opens directions from one point to the other in a maps app.
     */
    public static void showDirections(Context context, double fromLatitude, double fromLongitude,
                                      double toLatitude, double toLongitude) {
        Uri uri = Uri.parse("https://www.google.com/maps/dir/?api=1&origin=" + fromLatitude + ","
                + fromLongitude + "&destination=" + toLatitude + "," + toLongitude);
        // Without FLAG_ACTIVITY_NEW_TASK this start needs an activity context.
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
