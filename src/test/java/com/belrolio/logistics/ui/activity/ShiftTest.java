/*
 * Exercises the map's shift FAB in three scenarios. In the first, with GPS off, it opens the
 * location settings and then starts a shift. In the second, a set of checks each refuse the start.
 * In the third, the same FAB completes a current job or ends the shift. Each refusal check turns
 * one condition bad, asserts the refusal through assertRefused, and then restores the condition,
 * so only one check fails at a time. The helpers confirm, snackbar and record read dialogs,
 * snackbar text and backend job records. record reads the shared backend that the third test
 * alters and then restores.
 */
package com.belrolio.logistics.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.R;
import com.belrolio.logistics.background.JobFetchService;
import com.belrolio.logistics.background.LocationService;
import com.belrolio.logistics.background.UploadDataService;
import com.belrolio.logistics.dao.AccountDao;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.dao.ShiftDao;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.model.ShiftBuilder;
import com.belrolio.logistics.operations.AccountUtils;
import com.belrolio.logistics.operations.ShiftActions;
import com.belrolio.logistics.ui.activity.map.MapActivity;
import com.belrolio.logistics.operations.JobUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The shift FAB of the map: start shift (J6) and end shift or complete the job (J7).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShiftTest {

    @Test
    public void shiftFabStartsTheShift() {
        MapActivity map = AppTest.openMap(true).get();
        Application app = RuntimeEnvironment.getApplication();
        // Collects the action of every local START_SHIFT broadcast, so the test can assert that
        // exactly one was sent.
        List<String> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("com.belrolio.logistics.action.START_SHIFT"));

        // GPS off: the FAB opens the location settings; once GPS is on there the shift goes on.
        gps(false);
        map.findViewById(R.id.toggle_shift_fab).performClick();
        AppTest.idle();
        // With GPS off, the FAB starts the location settings for a result instead of starting the
        // shift.
        ShadowActivity.IntentForResult settings = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        gps(true);
        // GPS is turned on before RESULT_OK is delivered, so the map sees the provider enabled
        // when it handles the result.
        shadowOf(map).receiveResult(settings.intent, Activity.RESULT_OK, null);
        AppTest.startShift(map, 1);

        assertEquals("On Shift - Truck 101", map.getActionBar().getTitle());
        assertTrue(ShiftActions.isOnShift());
        assertEquals(List.of("com.belrolio.logistics.action.START_SHIFT"), broadcasts);
        assertNotNull(AppTest.started(LocationService.class));
        // Starting the shift must schedule both the end-of-shift warning alarm and the
        // end-of-shift alarm.
        assertTrue(AppTest.alarms().keySet().containsAll(List.of("WARN_END_SHIFT", "END_SHIFT")));
        // Lone Star asks for the operator on shift: the second one, Red Mesa Oil, was picked.
        assertEquals(21, ShiftBuilder.getInstance().getOperatorId());

        // Pecos sets the operator on each job: its start screen asks for none.
        AccountDao.getInstance().setCurrentHauler(AccountUtils.getHaulerAccounts().get(1));
        StartShiftActivity pecos = Robolectric.buildActivity(StartShiftActivity.class).setup().get();
        assertFalse(pecos.findViewById(R.id.start_shift_operator).isShown());
    }

    @Test
    public void shiftChecksRefuseTheStart() {
        MapActivity map = AppTest.openMap(false).get();
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

        // No fix within 15 s.
        gps(true);
        map.findViewById(R.id.toggle_shift_fab).performClick();
        // Advances the main looper by 15 seconds with no fix, which lets the location timeout
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("Unable to fetch location. Please try again.", snackbar(map));
        AppTest.location(31.9686, -99.9018);
        AppTest.idle();
        // A fix arrives here, and started activities are cleared so the next check starts with
        // none recorded.
        shadowOf(map).clearNextStartedActivities();

        // A cancelled location settings request drops the start, also once a fix comes.
        gps(false);
        map.findViewById(R.id.toggle_shift_fab).performClick();
        AppTest.idle();
        // Cancelling the location settings must show the denied snackbar, and must not resume the
        // start even when a fix comes later.
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(map.getString(R.string.GPS_ENABLE_USER_DENIED), snackbar(map));
        shadowOf(map).clearNextStartedActivities();
        AppTest.location(31.9686, -99.9018);
        AppTest.idle();
        // Null means that no activity was started after the late fix, so the cancelled start
        // stayed dropped.
        assertNull(shadowOf(map).getNextStartedActivity());

        wifi.setWifiEnabled(false);
        assertRefused(map, map.getString(R.string.dialog_wifi_title));
        wifi.setWifiEnabled(true);

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        assertRefused(map, map.getString(R.string.dialog_auto_time_title));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);

        // A fix at the same point with an extra value of 20. The map must then refuse with the
        // moving-lock snackbar and show no dialog.
        AppTest.location(31.9686, -99.9018, 20);
        AppTest.idle();
        assertRefused(map, null);
        assertEquals(map.getString(R.string.moving_lock_message), snackbar(map));
        AppTest.location(31.9686, -99.9018);
        AppTest.idle();

        // Emptying the truck table makes the company-truck check refuse the start.
        TruckRepository.getInstance().resetTable();
        assertRefused(map, map.getString(R.string.dialog_company_truck_title));
    }

    @Test
    public void shiftFabCompletesTheJobOrEndsTheShift() {
        MapActivity map = AppTest.onShift();
        // Runs one job fetch by hand and then polls until at least one job is stored locally.
        Robolectric.buildService(JobFetchService.class).create().startCommand(0, 1);
        assertTrue(AppTest.waitUntil(() -> !JobDao.getInstance().getAll(null).isEmpty()));
        Job job = JobDao.getInstance().getAll(null).get(0);
        // Keeps the backend record as seeded, because completing the job changes it and other
        // tests read the same record.
        JsonObject seed = record(job.getId());
        JobUtils.startJob(job);
        // Clears earlier service starts, so the UploadDataService check below only sees a start
        // caused by completing the job.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        // On shift with a current job, the FAB offers to complete the job. Confirming also ends
        // the shift, as the off-shift title and the single stored shift show.
        confirm(map, map.getString(R.string.dialog_complete_job_title));
        assertEquals(Job.NO_JOB, JobDao.getInstance().getCurrentJob());
        assertEquals("COMPLETE", record(job.getId()).get("status").getAsString());
        assertEquals("Dale Driver", record(job.getId()).get("driverName").getAsString());
        AppTest.backend().put("jobs", seed); // as seeded for the other tests
        assertEquals(1, ShiftDao.getInstance().getAll(null).size());
        assertEquals("Off Shift", map.getActionBar().getTitle());
        assertNotNull(AppTest.started(UploadDataService.class));
        // Ending the shift must cancel both shift alarms.
        assertFalse(AppTest.alarms().containsKey("WARN_END_SHIFT") || AppTest.alarms().containsKey("END_SHIFT"));

        // Off shift, the same FAB starts a new shift. With no current job, the next press offers
        // to end the shift.
        map.findViewById(R.id.toggle_shift_fab).performClick();
        AppTest.startShift(map);
        confirm(map, map.getString(R.string.dialog_end_shift_title));
        // Each ended shift is stored, so the count goes from one to two.
        assertEquals(2, ShiftDao.getInstance().getAll(null).size());
        assertEquals("Off Shift", map.getActionBar().getTitle());
    }

    /**
     * Sets the GPS provider on or off on the shadow LocationManager, which the map reads when the
     * FAB is pressed.
     */
    private static void gps(boolean on) {
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** The FAB shows the dialog of the given title (or none) and opens nothing. */
    private static void assertRefused(MapActivity map, String title) {
        // Resetting first makes getLatestAlertDialog return null unless this press opened a
        // dialog, so a title of null asserts that no dialog appeared.
        ShadowAlertDialog.reset();
        shadowOf(map).clearNextStartedActivities();
        map.findViewById(R.id.toggle_shift_fab).performClick();
        AppTest.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, dialog == null ? null : shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    private static void confirm(MapActivity map, String title) {
        map.findViewById(R.id.toggle_shift_fab).performClick();
        AppTest.idle();
        // The latest dialog must exist; if the press opened none, shadowOf fails before the title
        // is compared.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.idle();
    }

    /** The text of the snackbar, which then goes. */
    static String snackbar(MapActivity map) {
        // The text is read before the looper advances 3 seconds, while the snackbar is still
        // shown. Advancing lets it close before the next check.
        String text = ((TextView) map.findViewById(R.id.snackbar_text)).getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return text;
    }

    private static JsonObject record(long jobId) {
        // findFirst().get() throws NoSuchElementException when the backend holds no job with that
        // id, which fails the test.
        return AppTest.backend().records("jobs").stream().filter(r -> r.get("id").getAsLong() == jobId).findFirst().get();
    }

}
