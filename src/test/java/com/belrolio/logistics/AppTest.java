package com.belrolio.logistics;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.EditText;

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
import com.belrolio.logistics.operations.ShiftActions;

import com.belrolio.logistics.ui.activity.CompanySelectionActivity;
import com.belrolio.logistics.ui.activity.LoginActivity;
import com.belrolio.logistics.ui.activity.StartShiftActivity;
import com.belrolio.logistics.ui.activity.map.MapActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Test support: one backend replacement per test sandbox on loopback, and waits on the main looper
 * for work that runs on background threads.
 */
public final class AppTest {

    private static BackendServer backend;

    private AppTest() {
    }

    /**
     * Starts the backend replacement once and points the app at it (before the app first calls it).
     * Each test is a new process on a new device: the app's in-memory caches of the last test go.
     */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = BackendServer.start(0, AppTest.class.getResourceAsStream("/seed.json"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("backend.url", backend.url());
            System.setProperty("ntp.host", "localhost");
            // The app of the first test was created before the backend: rebuild what holds its URL.
            rebuildApi();
        }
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
            setStatic(c, c == Injector.class ? "apiComponent" : "instance", null);
        }
    }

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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Waits for the activity to start another activity and returns that intent, or null. */
    public static Intent nextActivity(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Logs driver@example.com in and picks the first hauler through the two screens, as a driver
     * sets up the device; returns the intent of the map that the company screen opens.
     */
    public static Intent authorize() {
        backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email, "driver@example.com");
        type(login, R.id.login_password, "secret123");
        login.findViewById(R.id.login_button).performClick();
        CompanySelectionActivity company = Robolectric.buildActivity(CompanySelectionActivity.class,
                nextActivity(login)).setup().get();
        shadowOf((ListView) company.findViewById(R.id.company_list)).performItemClick(0);
        return nextActivity(company);
    }

    /** Turns the GPS provider on and gives it this fix, as the device's receiver would. */
    public static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
        return location;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Authorizes, opens the map (which downloads the company's data), loads the sites as
     * LoadSitesService does and starts a shift on the first truck at site 1 through the start-shift
     * screen; returns the map.
     */
    public static MapActivity onShift() {
        Intent intent = authorize();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        waitUntil(() -> PrefsStore.getIntPref("VERSION_UPDATED", 0) >= 1830);
        Robolectric.buildService(LoadSitesService.class, new Intent()).create().startCommand(0, 1);
        waitUntil(LoadSitesService::isSitesLoaded);
        StartShiftActivity shift = Robolectric.buildActivity(StartShiftActivity.class,
                new Intent().putExtra("LAST_LOCATION", location(31.9686, -99.9018))).setup().get();
        type(shift, R.id.start_shift_driver, "Dale Driver");
        shift.findViewById(R.id.start_shift_button).performClick();
        waitUntil(ShiftActions::isOnShift2);
        return map;
    }

    /** Points the app at a port where nothing listens (true), as with no network, or back at the backend. */
    public static void offline(boolean off) {
        System.setProperty("backend.url", off ? "http://localhost:1/" : backend.url());
        rebuildApi();
    }
}
