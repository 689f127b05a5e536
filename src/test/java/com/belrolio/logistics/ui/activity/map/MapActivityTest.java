/*
 * Exercises MapActivity under Robolectric with native graphics. Each test opens the map through
 * AppTest.openMap or builds it from the intent that AppTest.authorize returns. Location fixes go
 * in through drive, which also advances the main looper and waits for the activity's cluster load
 * to end, so the camera and drawing checks come after a drive call. Private state is read through
 * the reflective field helper, which ties these tests to those field names: the activity's cluster
 * task and options menu, and the GoogleMap's circles, markers and my-location listener. Downloaded
 * data and prefs are checked through the repositories and PrefsStore rather than the screen.
 */
package com.belrolio.logistics.ui.activity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.R;
import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.background.JobFetchService;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.dao.SiteRepository;
import com.belrolio.logistics.dao.TruckCompartmentRepository;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.model.Site;
import com.belrolio.logistics.operations.PrefsStore;
import com.belrolio.logistics.operations.ShiftActions;
import com.belrolio.logistics.ui.activity.SettingsActivity;
import com.belrolio.logistics.operations.JobUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivityTest {

    /**
     * The Robolectric Application, used here only to reach the connectivity service in the network
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A fix, then the time for the camera to settle and the markers to be drawn. */
    private void drive(MapActivity map, double latitude, double longitude) {
        // The fix goes in before the looper is advanced, so the second of looper time below runs
        // the work it causes.
        AppTest.location(latitude, longitude);
        // Runs the main-looper tasks that come due within the next second of Robolectric's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The wait ends once clusterLoadTask is null (nothing started) or FINISHED; the ||
        // short-circuits, so the cast is only reached when the field holds a task, and assertTrue
        // fails the test if waitUntil returns false.
        assertTrue(AppTest.waitUntil(() -> field(map, "clusterLoadTask") == null
                || ((AsyncTask<?, ?, ?>) field(map, "clusterLoadTask")).getStatus() == AsyncTask.Status.FINISHED));
    }

    /**
     * getDeclaredField looks only at the runtime class of owner, not its superclasses, so an
     * inherited field is not found and ends as the IllegalStateException below.
     */
    private static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            // Needed to read private fields; f.get then returns the current value, boxed for
            // primitives.
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Turns the checked reflection exceptions into an unchecked one, so the tests and
            // lambdas calling this need not handle them.
            throw new IllegalStateException(e);
        }
    }

    private static void assertAt(double latitude, double longitude, LatLng point) {
        // A tolerance of 1e-6 degrees, so a position that differs only by floating-point rounding
        // still passes.
        assertEquals(latitude, point.latitude, 1e-6);
        assertEquals(longitude, point.longitude, 1e-6);
    }

    /** The one site drawn on the map (a circle, its marker and its label). */
    @SuppressWarnings("unchecked")
    private static void assertOneSiteAt(LatLng site, GoogleMap map) {
        // circles and markers are private lists of the GoogleMap object, so the counts cover
        // everything drawn on the map, not just this site.
        List<Circle> circles = (List<Circle>) field(map, "circles");
        assertEquals(1, circles.size());
        // Two markers for one site are its marker and its label; a second site in view would raise
        // the count and fail.
        assertEquals(2, ((List<?>) field(map, "markers")).size());
        assertAt(site.latitude, site.longitude, circles.get(0).getCenter());
    }

    @Test
    public void firstOpeningDownloadsTheDataThenFollowsTheDriverOverTheSites() {
        MapActivity map = AppTest.openMap(false).get();
        // The default passed is true, so this passes only if the flag was stored as false; a
        // missing key would fail it.
        assertFalse(PrefsStore.getBooleanPref(ApiManager.DATA_DOWNLOAD_FAILED, true));
        // The limit of 10 is above the expected count, so 2 means exactly two trucks were stored.
        assertEquals(2, TruckRepository.getInstance().getLimited(10).size());
        assertFalse(TruckCompartmentRepository.getInstance().getForTruck(1).isEmpty());
        // Alarms scheduled right after the first opening; the map is keyed by class name, as the
        // shift test's lookup of JobFetchService shows.
        assertEquals(6, AppTest.alarms().size());
        // Before any shift starts, the action bar title is the off_shift string.
        assertEquals(map.getString(R.string.off_shift), map.getActionBar().getTitle());

        GoogleMap googleMap = (GoogleMap) field(map, "googleMap");
        // The my-location layer is already on before any fix arrives.
        assertTrue(googleMap.isMyLocationEnabled());
        // The first fix centres the camera on it at zoom 16, and only site 1 is drawn around that
        // point.
        drive(map, 31.9686, -99.9018);
        assertAt(31.9686, -99.9018, googleMap.getCameraPosition().target);
        assertEquals(16f, googleMap.getCameraPosition().zoom, 0);
        assertOneSiteAt(SiteRepository.getInstance().getById(1).getLatLng(), googleMap);
        // The second fix is 0.009 degrees of latitude north (31.9776 - 31.9686), about 1 km; the
        // camera follows it, and site 2 replaces site 1 as the one site drawn.
        drive(map, 31.9776, -99.9018);
        assertAt(31.9776, -99.9018, googleMap.getCameraPosition().target);
        assertOneSiteAt(SiteRepository.getInstance().getById(2).getLatLng(), googleMap);

        // Choosing the settings item starts SettingsActivity; the started intent is read from the
        // shadow, not launched.
        shadowOf(map).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void moreThanFiftySitesInViewAreDrawnAsCountMarkers() {
        MapActivity map = AppTest.openMap(false).get();
        List<Site> sites = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            // i % 6 gives six latitudes 0.0005 apart and i / 6 gives ten longitudes 0.0003 apart,
            // a 6 by 10 grid from 32.1 to 32.1025 and from -99.8 to -99.7973.
            sites.add(new Site(1000 + i, 0, 0, "Pad " + i, 1, 32.1 + (i % 6) * 0.0005, -99.8 + (i / 6) * 0.0003, 50, 20, false));
        }
        assertTrue(SiteRepository.getInstance().saveAll(sites, null));
        // The fix at 32.1012, -99.7985 lies inside the grid near its middle, so the test counts on
        // the whole grid being in view.
        drive(map, 32.1012, -99.7985);
        GoogleMap googleMap = (GoogleMap) field(map, "googleMap");
        // With the sites grouped, no site circle is drawn at all.
        assertTrue(((List<Circle>) field(googleMap, "circles")).isEmpty());
        int markers = ((List<?>) field(googleMap, "markers")).size();
        // Drawn one by one, 60 sites would give 120 markers at two each; a count between 2 and 16
        // means they were grouped into count markers, without fixing how many groups form.
        assertTrue(markers > 1 && markers <= 16);
    }

    @Test
    public void aSiteWithoutANameIsDrawnWithAnEmptyLabel() {
        MapActivity map = AppTest.openMap(false).get();
        // A site whose name is the empty string, at the same point as the fix below.
        assertTrue(SiteRepository.getInstance().saveAll(
                List.of(new Site(1000, 0, 0, "", 1, 32.1, -99.8, 50, 20, false)), null));
        drive(map, 32.1, -99.8);
        // The site still gets one circle and two markers, so the empty name does not drop its
        // label marker.
        assertOneSiteAt(new LatLng(32.1, -99.8), (GoogleMap) field(map, "googleMap"));
    }

    @Test
    public void aFingerDragStopsFollowingUntilTheMyLocationButton() {
        MapActivity map = AppTest.openMap(false).get();
        GoogleMap googleMap = (GoogleMap) field(map, "googleMap");
        drive(map, 31.9686, -99.9018);
        // A move event on the wrapper view around the map stands for a finger drag; obtain takes
        // down time 0, event time 0, ACTION_MOVE, x 10, y 10 and meta state 0.
        map.findViewById(R.id.map_touch_wrapper).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        // The camera is moved by hand to a point away from any fix, to see whether the next fix
        // pulls it back.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(32.0, -99.8)));
        drive(map, 31.9776, -99.9018);
        // The camera stayed where it was moved, so the drag stopped the following.
        assertAt(32.0, -99.8, googleMap.getCameraPosition().target);

        ((GoogleMap.OnMyLocationButtonClickListener) field(googleMap, "myLocationButtonClickListener"))
                .onMyLocationButtonClick();
        // The listener is read by reflection and called as a button tap would call it; the camera
        // jumps to the latest fix, 31.9776, -99.9018.
        assertAt(31.9776, -99.9018, googleMap.getCameraPosition().target);
        drive(map, 31.9686, -99.9018);
        // Following has resumed: the next fix moves the camera again.
        assertAt(31.9686, -99.9018, googleMap.getCameraPosition().target);
    }

    @Test
    public void withoutNetworkOnlyTheFirstOpeningAsksToRetry() {
        // The same authorization intent opens the map three times below.
        Intent intent = AppTest.authorize();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored before the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Null active network info means no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MapActivity left = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // The first opening without network shows a dialog with the network_error message.
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(left.getString(R.string.network_error), shadowOf(retry).getMessage());
        // The negative button gives up: after AppTest.idle() the activity is finishing.
        retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTest.idle();
        assertTrue(left.isFinishing());

        // A second opening, still without network, shows the dialog again; the network is restored
        // before its positive button is clicked, so the retry can reach the server.
        Robolectric.buildActivity(MapActivity.class, intent).setup();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The retried opening counts as done once the VERSION_UPDATED pref holds 1830.
        assertTrue(AppTest.waitUntil(() -> PrefsStore.getIntPref("VERSION_UPDATED", 0) == 1830));

        // Later openings need no network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Dialogs shown so far, counted before a third opening without network; an equal count
        // afterwards means no new dialog appeared.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MapActivity.class, intent).setup();
        AppTest.idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void onShiftTheTitleNamesTheTruckAndTheBadgeCountsTheJobs() {
        // The controller is kept so the activity can be paused and resumed around starting a job.
        ActivityController<MapActivity> controller = AppTest.openMap(false);
        MapActivity map = controller.get();
        // The shift starts for truck 1 at site 1, with the location that AppTest.location returns
        // for the given point.
        ShiftActions.startShift(TruckRepository.getInstance().getById(1), SiteRepository.getInstance().getById(1),
                "Dale Driver", AppTest.location(31.9686, -99.9018));
        AppTest.idle();
        // Truck 1 shows as Truck 101 in the title.
        assertEquals("On Shift - Truck 101", map.getActionBar().getTitle());
        // optionsMenu is a private field of the activity; the truck history item is visible while
        // on shift.
        MenuItem history = ((Menu) field(map, "optionsMenu")).findItem(R.id.action_truck_history);
        assertTrue(history.isVisible());

        // The scheduled job fetch brings jobs 1 and 2 of truck 1; job 1 is due now.
        Intent fetch = shadowOf(AppTest.alarms().get(JobFetchService.class.getName()).operation).getSavedIntent();
        // The alarm's saved intent is replayed by starting JobFetchService directly, with flags 0
        // and start id 1, rather than waiting for the alarm.
        Robolectric.buildService(JobFetchService.class, fetch).create().startCommand(0, 1);
        // The subtitle uses the singular form for one job.
        assertTrue(AppTest.waitUntil(() -> "1 Available Job".equals(map.getActionBar().getSubtitle())));

        // The driver starts job 2 from the truck history and comes back to the map.
        controller.pause();
        JobUtils.startJob(JobDao.getInstance().getJobById(2));
        controller.resume();
        assertEquals("On Job - Truck 101", map.getActionBar().getTitle());
        assertEquals("Red Mesa Oil", map.getActionBar().getSubtitle());
        // The badge sits in the history item's action view; it is visible and shows 1.
        TextView badge = (TextView) history.getActionView().findViewById(R.id.badge_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }
}
