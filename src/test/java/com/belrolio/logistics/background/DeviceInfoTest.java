/*
 * Checks that a shift start and a Firebase token refresh each post a device record to the backend.
 * post() runs, on the test thread, the PostDeviceInformationService start that the app requested,
 * and last() reads the newest record in the backend's devices collection.
 */
package com.belrolio.logistics.background;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.belrolio.backend.BackendServer;
import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.model.Device;
import com.belrolio.logistics.operations.DeviceUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The device is posted to the current truck at the start of a shift and after a token refresh. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void theDeviceAndItsRefreshedTokenArePostedToTheTruck() {
        BackendServer backend = AppTest.backend();
        OnShift.start(1);
        post();
        assertEquals("a1b2c3d4e5f60718", backend.records("trucks").get(0).get("currentDeviceId").getAsString());
        assertEquals(token(), last(backend).get("pushNotificationId").getAsString());

        Device device = DeviceUtils.getCurrentDevice();
        // Storing a wrong token makes the next assertion pass only if the refresh posted the
        // current token.
        device.setPushNotificationId("stale");
        DeviceUtils.setCurrentDevice(device);
        Robolectric.buildService(LogisticsFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        post();
        assertEquals(token(), last(backend).get("pushNotificationId").getAsString());
        // The post after the refresh still names truck 1 from the shift.
        assertEquals(1, last(backend).get("truckId").getAsLong());
    }

    /** Runs the posting that the app started, as Android runs it. */
    private static void post() {
        Intent start = AppTest.started(PostDeviceInformationService.class);
        // onHandleIntent is called directly, so the backend holds the new record when post
        // returns.
        Robolectric.buildService(PostDeviceInformationService.class, start).create().get().onHandleIntent(start);
    }

    private static String token() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    private static JsonObject last(BackendServer backend) {
        List<JsonObject> devices = backend.records("devices");
        // The newest record is the last one; an empty list throws here and fails the test.
        return devices.get(devices.size() - 1);
    }
}
