/*
 * Robolectric tests of the on-shift health check, which HealthCheckService runs whenever its
 * onHandleIntent is called. Before each check the test sets Android state through shadows:
 * power-save mode, the secure LOCATION_MODE setting and the ActivityManager's list of running
 * services. Afterwards it reads the started services and the posted notifications through AppTest
 * helpers. The on-shift case goes through OnShift.start and the map activity. The off-shift case
 * only authorizes.
 */
package com.belrolio.logistics.background;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.R;
import com.belrolio.logistics.operations.PrefsStore;
import com.belrolio.logistics.ui.activity.map.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The health check on shift restarts tracking and prompts for location mode and battery saver. */
@RunWith(RobolectricTestRunner.class)
public class HealthCheckTest {

    @Test
    public void onShiftItRestartsTrackingAndPromptsForLocationModeAndBatterySaver() {
        Application app = RuntimeEnvironment.getApplication();
        Intent mapIntent = OnShift.start(1);
        // Granted before the activity is built, so the map starts with both permissions already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(MapActivity.class, mapIntent).setup();
        // Waits until VERSION_UPDATED holds 1830, so the work begun by the map's setup has got
        // that far before the check runs.
        assertTrue(AppTest.waitUntil(() -> PrefsStore.getIntPref("VERSION_UPDATED", 0) == 1830));
        // Drops the services started by the shift and the map, so the assertion at the check sees
        // only what the check itself started.
        shadowOf(app).clearStartedServices();
        // LOCATION_MODE has not been set to high accuracy yet, so the check finds both settings
        // out of order.
        powerSaver(true);
        check();
        // The ActivityManager shadow lists no running services yet, so the check treats tracking
        // as stopped and starts LocationService.
        assertNotNull(AppTest.started(LocationService.class));
        assertNotNull(AppTest.notification(201));
        assertNotNull(AppTest.notification(202));
        // Runs the main looper so the dialogs the check posted are shown before they are
        // collected.
        AppTest.idle();
        List<CharSequence> titles = new ArrayList<>();
        // ShadowDialog keeps dismissed dialogs in its list too, so only those still showing are
        // counted.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) titles.add(shadowOf(d).getTitle());
        // containsAll, not equality, so any other open dialog does not fail the test.
        assertTrue(titles.containsAll(List.of(app.getString(R.string.dialog_location_mode_title),
                app.getString(R.string.dialog_battery_saver_title))));

        // Settings back in order and tracking running: the notifications go and nothing is started.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        powerSaver(false);
        // Lists LocationService as running, so the next check finds tracking alive and has no
        // reason to start it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocationService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        check();
        assertNull(AppTest.started(LocationService.class));
        assertNull(AppTest.notification(201));
        assertNull(AppTest.notification(202));
    }

    @Test
    public void offShiftNothingIsChecked() {
        // Authorized but with no shift started, so power save alone must not lead to a start or a
        // notification.
        AppTest.authorize();
        powerSaver(true);
        check();
        assertNull(AppTest.started(LocationService.class));
        assertNull(AppTest.notification(201));
        assertNull(AppTest.notification(202));
    }

    /**
     * Calls onHandleIntent directly on a newly created instance, so the check runs synchronously
     * on the test thread and no instance state carries from one check to the next.
     */
    private static void check() {
        Robolectric.buildService(HealthCheckService.class).create().get().onHandleIntent(new Intent());
    }

    private static void powerSaver(boolean on) {
        // The shadow's flag is what PowerManager.isPowerSaveMode then returns to the app.
        shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(on);
    }
}
