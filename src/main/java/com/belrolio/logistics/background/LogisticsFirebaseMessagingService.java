/*
 * Treats every incoming push message as a prompt to download jobs and ignores its payload,
 * starting the job fetch service only while a shift is active; messages received off shift are
 * dropped.
 */
package com.belrolio.logistics.background;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrolio.logistics.operations.ShiftActions;

public class LogisticsFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = LogisticsFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // check if truck is still on a shift/driving before fetching jobs.
        if (ShiftActions.isOnShift()) {
            Log.d(TAG, "Download Jobs");
            startService(new Intent(this, JobFetchService.class));
        }
    }
}
