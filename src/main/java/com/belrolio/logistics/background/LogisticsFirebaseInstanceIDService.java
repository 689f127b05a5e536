/*
 * When the messaging token is refreshed, stores the new token as the push notification id of the
 * saved current device, then starts the service that posts device information to the server.
 */
package com.belrolio.logistics.background;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.belrolio.logistics.model.Device;
import com.belrolio.logistics.operations.DeviceUtils;

public class LogisticsFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = LogisticsFirebaseInstanceIDService.class.getSimpleName();
    private final boolean enabled;

    public LogisticsFirebaseInstanceIDService() {
        super();
        enabled = true;
    }
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        Device currentDevice = DeviceUtils.getCurrentDevice();
        currentDevice.setPushNotificationId(refreshedToken);
        // The device is saved before posting, so the posting service reads the updated token.
        DeviceUtils.setCurrentDevice(currentDevice);
        PostDeviceInformationService.startPosting();
    }
}
