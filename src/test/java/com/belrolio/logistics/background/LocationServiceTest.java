/*
 * Tests LocationService against the shadowed LocationManager. The on-shift test covers fixes
 * becoming waypoints, shift and route distances, and site visits, and checks that ending the route
 * and the shift stores the distances and stops GPS and the service. Another test starts the
 * service twice, sends the health check's restart broadcast and counts waypoints to see how many
 * clients are rebuilt. It also checks that a destroyed instance records nothing on the next shift.
 * The last test covers the missing-permission alert and off-shift fixes. drive() advances the main
 * looper by the GPS interval before each fix.
 */
package com.belrolio.logistics.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.dao.FluidTypeTable;
import com.belrolio.logistics.dao.RouteDao;
import com.belrolio.logistics.dao.ShiftDao;
import com.belrolio.logistics.dao.SiteRepository;
import com.belrolio.logistics.dao.SiteVisitRepository;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.dao.WaypointDao;
import com.belrolio.logistics.model.RouteBuilder;
import com.belrolio.logistics.model.ShiftBuilder;
import com.belrolio.logistics.model.Site;
import com.belrolio.logistics.model.SiteVisit;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.operations.RouteActions;
import com.belrolio.logistics.operations.ShiftActions;
import com.belrolio.logistics.operations.SystemStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /** A fix at this place moving at 20 m/s, given to the GPS provider 3 s (its interval) after the last. */
    static void drive(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppTest.location(latitude, longitude, 20);
        // Idling delivers the fix to the service's listener and runs whatever it posts.
        AppTest.idle();
    }

    @Test
    public void onShiftFixesBecomeWaypointsDistanceAndSiteVisitsUntilTheShiftEnds() {
        AppTest.backend();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This capacity of 76 is read back from the latest waypoint further down.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 76);
        OnShift.start(1);
        Location start = AppTest.location(31.9686, -99.9018);
        RouteActions.startRoute(SiteRepository.getInstance().getById(1), FluidTypeTable.getInstance().getById(1),
                start, 0, new ArrayList<>());
        // The instance is kept so that isStoppedBySelf can be checked at the end.
        LocationService service = AppTest.run(LocationService.class);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A GPS request shows the service is listening before any fix is driven.
        assertTrue(AppTest.waitUntil(() -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty()));
        Notification onShift = AppTest.notification(101);
        assertTrue(shadowOf(onShift).getContentTitle().toString().contains("Truck 101"));
        // FLAG_ONGOING_EVENT keeps the shift notification from being swiped away.
        assertTrue((onShift.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The fix at site 1 entered it; driving on to site 2 leaves 1 and enters 2, then to no site.
        assertEquals(1, SiteVisit.getCurrentSiteVisit().getSiteId());
        // 0.009° of latitude north of the start is about 0.009 × 111 km ≈ 1 km, where site 2 is
        // expected.
        drive(31.9776, -99.9018);
        assertEquals(2, SiteVisit.getCurrentSiteVisit().getSiteId());
        // 31.9731 is halfway back, about 500 m from each end, and is expected to lie in no site.
        drive(31.9731, -99.9018);
        assertNull(SiteVisit.getCurrentSiteVisit());
        List<Long> visited = new ArrayList<>();
        for (SiteVisit visit : SiteVisitRepository.getInstance().getAll(null)) visited.add(visit.getSiteId());
        assertEquals(List.of(1L, 2L), visited);
        // Start fix, then about 1000 m north and about 500 m back, so the distance is about 1500
        // m.
        assertTrue(ShiftBuilder.getInstance().getDistance() > 1000);
        // The route began at the shift's start fix, so both distances must agree within 1 m.
        assertEquals(ShiftBuilder.getInstance().getDistance(), RouteBuilder.getInstances().get(0).getDistance(), 1);
        // One waypoint each for the start fix and the two driven fixes.
        assertEquals(3, WaypointDao.getInstance().getAll(null).size());
        // The third waypoint carries the battery level set on the BatteryManager shadow.
        assertEquals(76, WaypointDao.getInstance().getAll(null).get(2).getBatteryLevel(), 0);

        // Inside a larger yard as well, a fix near site 1 is at site 1.
        SiteRepository.getInstance().replaceAll(List.of(new Site(6, 0, 0, "Caprock Yard", 1, 31.9710, -99.9018, 1000, 20, false)));
        // 0.0004° (about 44 m) from the start fix at site 1: inside the yard as well, yet the
        // visit must be to site 1.
        drive(31.9690, -99.9018);
        assertEquals(1, SiteVisit.getCurrentSiteVisit().getSiteId());

        // The route and the shift are kept with their distances, fractions of a metre included.
        double routeDistance = RouteBuilder.getInstances().get(0).getDistance();
        double shiftDistance = ShiftBuilder.getInstance().getDistance();
        RouteActions.endRoute(SiteRepository.getInstance().getById(1), null);
        ShiftActions.endShiftAtLastLocation();
        // The 1e-6 tolerance checks that the stored values keep fractions of a metre and are not
        // rounded.
        assertEquals(routeDistance, RouteDao.getInstance().getAll(null).get(0).getDistance(), 1e-6);
        assertEquals(shiftDistance, ShiftDao.getInstance().getAll(null).get(0).getDistance(), 1e-6);
        // Lets the shift end's stop of tracking run before GPS and the service are checked.
        AppTest.idle();
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(SystemStateManager.getSystemState().isOnShift());
    }

    @Test
    public void startedTwiceOneClientIsRebuiltAndOnceDestroyedTheServiceHearsNoMore() {
        AppTest.backend();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        OnShift.start(1);
        // Kept to start a second shift with the same truck.
        Truck truck = TruckRepository.getInstance().getCurrentTruck();
        // Baseline, since the shift start may already have stored waypoints.
        int saved = WaypointDao.getInstance().getAll(null).size();
        // Started by the shift and again (after a reboot, by the health check): each connection keeps the last fix.
        ServiceController<LocationService> first = Robolectric.buildService(LocationService.class,
                AppTest.started(LocationService.class)).create().startCommand(0, 1).startCommand(0, 2);
        // saved + 2: each of the two start commands stores the last fix once.
        assertTrue(AppTest.waitUntil(() -> WaypointDao.getInstance().getAll(null).size() == saved + 2));
        restart();
        // saved + 3, not + 4: the restart adds a single waypoint, so only one client is rebuilt.
        assertEquals(saved + 3, WaypointDao.getInstance().getAll(null).size());

        // Android destroys the service stopped at the shift end; on the next shift only the new one keeps fixes.
        ShiftActions.endShiftAtLastLocation();
        AppTest.idle();
        // Destroyed by hand after the shift end, as Android would do with a service that stopped
        // itself.
        first.destroy();
        ShiftActions.startShift(truck, SiteRepository.getInstance().getById(1), "Dale Driver", AppTest.location(31.9686, -99.9018));
        int before = WaypointDao.getInstance().getAll(null).size();
        AppTest.run(LocationService.class);
        // before + 1: the new instance stores the last fix once.
        assertTrue(AppTest.waitUntil(() -> WaypointDao.getInstance().getAll(null).size() == before + 1));
        restart();
        drive(31.9776, -99.9018);
        // before + 3 = one at start, one from the restart, one from the drive; the destroyed
        // instance adds none.
        assertEquals(before + 3, WaypointDao.getInstance().getAll(null).size());
    }

    /** The restart that the health check sends when fixes stop coming. */
    private static void restart() {
        // Sent through LocalBroadcastManager, so only receivers registered there hear it.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.belrolio.logistics.action.LOCATION_SERVICE_RESTART"));
        AppTest.idle();
    }

    @Test
    public void withoutPermissionItAlertsAndOffShiftItRecordsNothing() {
        // No permission is granted, and no shift is started in this test.
        AppTest.backend();
        Application app = RuntimeEnvironment.getApplication();
        // Started without ACCESS_FINE_LOCATION, the service must post notification 3100 and make
        // no GPS request.
        Robolectric.buildService(LocationService.class, new Intent(app, LocationService.class)).create().startCommand(0, 1);
        assertTrue(AppTest.waitUntil(() -> AppTest.notification(3100) != null));
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // Granted later, a restart (as the health check sends it) asks for updates; off shift no fix is kept.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.belrolio.logistics.action.LOCATION_SERVICE_RESTART"));
        AppTest.idle();
        assertFalse(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        drive(31.9686, -99.9018);
        // No shift is running, so even the fix at site 1 yields no waypoint and no visit.
        assertTrue(WaypointDao.getInstance().getAll(null).isEmpty());
        assertNull(SiteVisit.getCurrentSiteVisit());
    }
}
