package com.belrolio.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.Spinner;

import com.belrolio.backend.BackendServer;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.background.LoadSitesService;
import com.belrolio.logistics.dao.AccountDao;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.dao.SiteRepository;
import com.belrolio.logistics.dao.TruckCompartmentRepository;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.location.PersistedList;
import com.belrolio.logistics.operations.PrefsStore;

import com.belrolio.logistics.ui.activity.CompanySelectionActivity;
import com.belrolio.logistics.ui.activity.LoginActivity;
import com.belrolio.logistics.ui.activity.StartShiftActivity;
import com.belrolio.logistics.ui.activity.map.MapActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test support: one backend replacement per test sandbox on loopback, and waits on the main looper
 * for work that runs on background threads.
 */
public final class AppTest {

    /**
     * Static, so each sandbox's own copy of this class keeps its own backend.
     */
    private static BackendServer backend;

    private AppTest() {
    }

    /**
     * Starts the backend replacement once (per sandbox) and points the app at it (before the app first calls it).
     * Each test is a new process on a new device: the app's in-memory caches of the last test go.
     */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                // Port 0 lets the system pick a free port; the seed data comes from the test
                // resources.
                backend = BackendServer.start(0, AppTest.class.getResourceAsStream("/seed.json"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("backend.url", backend.url());
            // NTP goes to loopback, so no test reaches the public pool; a failed sync keeps the
            // device time.
            System.setProperty("ntp.host", "localhost");
            // The app of the first test was created before the backend: rebuild what holds its URL.
            rebuildApi();
        } else if (!backend.url().equals(System.getProperty("backend.url"))) {
            // A test of another sandbox (its own statics, its own backend) pointed the app elsewhere.
            System.setProperty("backend.url", backend.url());
            rebuildApi();
        }
        // Runs on every call, not only the first: clears each PersistedList's in-memory cache and
        // the sites service's fetching flag, so a test does not start with the last test's state.
        try {
            java.lang.reflect.Field cache = PersistedList.class.getDeclaredField("cache");
            cache.setAccessible(true);
            for (PersistedList list : PersistedList.values()) cache.set(list, null);
            setStatic(LoadSitesService.class, "fetching", false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return backend;
    }

    private static void rebuildApi() {
        for (Class<?> c : new Class<?>[] {Injector.class, AccountDao.class, JobDao.class, SiteRepository.class,
                TruckCompartmentRepository.class, TruckRepository.class}) {
            // Clears the API component and the DAO instances; backend.url must already hold the
            // new value when this runs.
            setStatic(c, c == Injector.class ? "apiComponent" : "instance", null);
        }
    }

    /**
     * A renamed or missing field throws IllegalStateException and fails the test at once.
     */
    public static void setStatic(Class<?> type, String field, Object value) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        // Runs only what is already queued on the main looper; it does not wait for background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitUntil(BooleanSupplier condition) {
        // 400 rounds of 25 ms sleep make the ten seconds; each round also idles the looper, so
        // real time runs somewhat longer.
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and goes on polling.
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Waits for the activity to start another activity and returns that intent, or null. */
    public static Intent nextActivity(Activity activity) {
        Intent[] next = new Intent[1];
        // A one-element array, as the lambda can only capture final locals. getNextStartedActivity
        // removes the intent it returns, so it is taken only once.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Logs driver@example.com in and picks the first hauler through the two screens, as a driver
     * sets up the device; returns the intent of the map that the company screen opens.
     */
    public static Intent authorize() {
        // Must come before the login, so the app's API calls reach this backend.
        backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email, "driver@example.com");
        type(login, R.id.login_password, "secret123");
        login.findViewById(R.id.login_button).performClick();
        CompanySelectionActivity company = Robolectric.buildActivity(CompanySelectionActivity.class,
                nextActivity(login)).setup().get();
        // The first hauler in the list as the backend seeded it.
        shadowOf((ListView) company.findViewById(R.id.company_list)).performItemClick(0);
        return nextActivity(company);
    }

    /** Turns the GPS provider on and gives it this fix, as the device's receiver would. */
    public static Location location(double latitude, double longitude) {
        return location(latitude, longitude, 0);
    }

    /** A fix as above, moving at this speed (m/s) if not 0. */
    public static Location location(double latitude, double longitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // 5 m accuracy, a precise fix.
        location.setAccuracy(5);
        if (speed > 0) {
            location.setSpeed(speed);
        }
        // Stamped with the current wall and elapsed time, so it is a fresh fix.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The provider must be on for the simulated fix to reach listeners.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
        return location;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The authorized device with the three permissions, WiFi and automatic time on (at site 1 if it
     * has a fix), the map open with its first-run data and the sites loaded; what it started is dropped.
     */
    public static ActivityController<MapActivity> openMap(boolean fix) {
        Intent intent = authorize();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        if (fix) {
            location(31.9686, -99.9018);
        }
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, intent).setup();
        // Waits for the first-run data before running the sites service.
        assertTrue(waitUntil(() -> PrefsStore.getIntPref("VERSION_UPDATED", 0) == 1830));
        // Throws if the map did not ask for the sites service.
        run(LoadSitesService.class);
        assertTrue(waitUntil(LoadSitesService::isSitesLoaded));
        // Drops the other starts, so a test's started() sees only later ones.
        shadowOf(app).clearStartedServices();
        return map;
    }

    /**
     * The driver starts the shift on the first truck in the screen the map opened; its result
     * returns to the map.
     */
    public static void startShift(MapActivity map) {
        startShift(map, 0);
    }

    /** As above, with the operator at this place of the screen's list (the first one is preselected). */
    public static void startShift(MapActivity map, int operator) {
        idle();
        // Removes the intent the map started for a result; the map must have asked for the shift
        // screen first.
        ShadowActivity.IntentForResult start = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(StartShiftActivity.class.getName(), start.intent.getComponent().getClassName());
        StartShiftActivity activity = Robolectric.buildActivity(StartShiftActivity.class, start.intent).setup().get();
        type(activity, R.id.start_shift_driver, "Dale Driver");
        // 0 keeps the preselected first operator.
        if (operator > 0) ((Spinner) activity.findViewById(R.id.start_shift_operator)).setSelection(operator);
        activity.findViewById(R.id.start_shift_button).performClick();
        // Waits up to ten seconds for the screen to finish itself.
        assertTrue(waitUntil(activity::isFinishing));
        // The two activities share no real task, so the result code goes to the map by hand, with
        // no data.
        shadowOf(map).receiveResult(start.intent, shadowOf(activity).getResultCode(), null);
        idle();
        // Drops what the map started in reaction, so later checks see only new starts.
        shadowOf(map).clearNextStartedActivities();
    }

    /** The map open at site 1 and a shift started there from its shift FAB; returns the map. */
    public static MapActivity onShift() {
        MapActivity map = openMap(true).get();
        map.findViewById(R.id.toggle_shift_fab).performClick();
        startShift(map);
        return map;
    }

    /** The next start of this service that the app asked for, or null. */
    public static Intent started(Class<?> service) {
        // Consumes the queue: starts of other services before the match are dropped as well.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) return i;
        }
        return null;
    }

    /** Runs the app's (first recorded) start of this service, as the system would. */
    public static <T extends Service> T run(Class<T> type) {
        Intent intent = started(type);
        if (intent == null) throw new AssertionError(type.getSimpleName() + " was not started");
        // Flags 0 and start id 1, as a first start.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    public static Notification notification(int id) {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The scheduled alarms by shift action (without its package) or service name. */
    public static Map<String, ShadowAlarmManager.ScheduledAlarm> alarms() {
        Map<String, ShadowAlarmManager.ScheduledAlarm> alarms = new HashMap<>();
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(manager).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // Shift actions are keyed by their suffix after the package prefix, other alarms by
            // class name; two alarms with one key keep only the last.
            alarms.put(i.getAction() != null ? i.getAction().replace("com.belrolio.logistics.background.action.", "")
                    : i.getComponent().getClassName(), a);
        }
        return alarms;
    }

    /** Points the app at a port where nothing listens (true), as with no network, or back at the backend. */
    public static void offline(boolean off) {
        // Port 1 on loopback, where nothing listens; rebuildApi follows the property change as in
        // backend().
        System.setProperty("backend.url", off ? "http://localhost:1/" : backend.url());
        rebuildApi();
    }

    /** Points the app at a path where the backend answers every call 404 (true), as a server that rejects them, or back. */
    public static void rejecting(boolean on) {
        // Appends gone/ to the backend URL, so that URL has to end with a slash.
        System.setProperty("backend.url", on ? backend.url() + "gone/" : backend.url());
        rebuildApi();
    }
}
