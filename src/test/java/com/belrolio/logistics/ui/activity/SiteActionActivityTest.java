/*
 * Covers site actions from the map's site action FAB. A pick-up starts a route and a drop-off ends
 * it, or ends only part of it. The helper act opens the site action screen from the FAB and fills
 * its site, action and compartment spinners in that order. It then types the barrels, optionally
 * returns a photo from the camera screen, and submits. Tests judge the outcome through
 * RouteActions, RouteBuilder, RouteDao, the END_ROUTE broadcast and the FAB icon. The third test
 * calls RouteActions and RouteBuilder directly to cover routes whose builders hold no compartment
 * list.
 */
package com.belrolio.logistics.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.R;
import com.belrolio.logistics.dao.DatabaseSchema;
import com.belrolio.logistics.dao.FluidTypeTable;
import com.belrolio.logistics.dao.RouteDao;
import com.belrolio.logistics.dao.SiteRepository;
import com.belrolio.logistics.model.RouteBuilder;
import com.belrolio.logistics.model.Site;
import com.belrolio.logistics.operations.SystemStateManager;
import com.belrolio.logistics.operations.ImageDetailStore;
import com.belrolio.logistics.operations.RouteActions;
import com.belrolio.logistics.ui.activity.camera.camera1.CameraActivity;
import com.belrolio.logistics.ui.activity.map.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Site actions on shift (J8): a pick-up starts a route, a drop-off ends it or a part of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiteActionActivityTest {

    @Test
    public void pickUpStartsARouteAndDropOffEndsIt() {
        MapActivity map = AppTest.onShift();
        // The photo lives in the app's private images directory under the name that
        // ImageDetailStore is later expected to report.
        Uri photo = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getDir("images", Context.MODE_PRIVATE),
                "sa_image_1.jpg"));
        // Records each local END_ROUTE broadcast, so the drop-off can be shown to send exactly
        // one.
        List<String> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("com.belrolio.logistics.action.END_ROUTE"));

        // A submitted action finishes the screen. Loading 80 barrels puts the truck on a route,
        // and the FAB icon switches to the hauling drawable.
        assertTrue(act(map, "Caprock Tank Battery 7", "Load Produced Water", "Front", "80", photo).isFinishing());
        assertTrue(RouteActions.isOnRoute());
        assertEquals("sa_image_1.jpg", ImageDetailStore.getImageDetails().get(0).getImageName());
        assertEquals(R.drawable.ic_hauling, icon(map));

        // The drop-off is submitted with empty barrels, and it still ends the route. One route is
        // then stored and the icon goes back to empty.
        assertTrue(act(map, "North SWD 2", "Unload Produced Water", "Front", "", null).isFinishing());
        assertFalse(RouteActions.isOnRoute());
        assertEquals(1, RouteDao.getInstance().getAll(null).size());
        assertEquals(List.of("com.belrolio.logistics.action.END_ROUTE"), broadcasts);
        assertEquals(R.drawable.ic_empty, icon(map));
    }

    @Test
    public void siteActionNeedsASiteNearbyAndDropOffALoadOfWhichAPartStays() {
        MapActivity map = AppTest.onShift();

        // Latitude 32.2 is about 0.23 degrees north of the sites used elsewhere. There the FAB
        // shows the no-sites snackbar and starts nothing.
        AppTest.location(32.2, -99.9018);
        map.findViewById(R.id.site_action_fab).performClick();
        AppTest.idle();
        assertEquals(map.getString(R.string.prompt_no_sites_nearby), ShiftTest.snackbar(map));
        assertNull(shadowOf(map).getNextStartedActivity());
        AppTest.location(31.9686, -99.9018);

        // Unloading with nothing loaded keeps the screen open and shows the not-loaded message.
        SiteActionActivity refused = act(map, "North SWD 2", "Unload Produced Water", "Front", "", null);
        assertFalse(refused.isFinishing());
        assertEquals(refused.getString(R.string.site_action_not_loaded),
                ((TextView) refused.findViewById(R.id.site_action_message)).getText().toString());
        // Barrels are typed key by key with at most two decimals.
        EditText barrels = (EditText) refused.findViewById(R.id.site_action_barrels);
        // Appends one character at a time, like key presses. The final 5 is refused because it
        // would be a third decimal, leaving 12.34.
        for (char key : "12.345".toCharArray()) barrels.append(String.valueOf(key));
        assertEquals("12.34", barrels.getText().toString());

        act(map, "Caprock Tank Battery 7", "Load Produced Water", "Front", "80", null);
        // Unloading 30 of the 80 barrels keeps the route open. The truck then holds 80 − 30 = 50,
        // and the 30 are saved as a hauled route.
        act(map, "North SWD 2", "Unload Produced Water", "Front", "30", null);
        assertTrue(RouteActions.isOnRoute());
        assertEquals(50, RouteBuilder.getTotalBarrelsInTruck(), 0);
        assertEquals(30, RouteDao.getInstance().getAll(null).get(0).getContentValues()
                .getAsDouble(DatabaseSchema.Routes.RouteColumns.BARRELS_HAULED.getColumnName()), 0);
    }

    @Test
    public void loadsKeptWithoutCompartmentsAreSpreadOverThemOrDroppedInParts() {
        AppTest.onShift();
        Site caprock = SiteRepository.getInstance().getById(1);
        Site north = SiteRepository.getInstance().getById(2);
        Location location = AppTest.location(31.9686, -99.9018);
        // Routes loaded by a version without compartments: their builders hold no compartment list.
        RouteActions.startRoute(caprock, FluidTypeTable.getInstance().getById(1), location, 80, null);
        // The 80 barrels fill Front (65) and then Rear.
        assertTrue(RouteBuilder.migrateRouteBuilders());
        // Fluid 1 in compartment 1 holds the first 65 barrels, and compartment 2 holds the
        // remaining 80 − 65 = 15.
        assertEquals(65, RouteBuilder.getTotalBarrelsInTruckForSelectedFluidAndCompartment(1, 1), 0);
        assertEquals(15, RouteBuilder.getTotalBarrelsInTruckForSelectedFluidAndCompartment(1, 2), 0);

        // Ends the route without compartments, then migrates and drops the current builders. The
        // shift must survive this while the route does not.
        RouteActions.endRoute(north, null);
        assertTrue(RouteBuilder.migrateRouteBuilders());
        RouteBuilder.dropCurrentRoutes();
        assertTrue(SystemStateManager.getSystemState().isOnShift());
        assertFalse(RouteActions.isOnRoute());

        RouteActions.startRoute(caprock, FluidTypeTable.getInstance().getById(1), location, 80, null);
        RouteBuilder kept = RouteBuilder.getFirstBuilder();
        // A partial drop of 30 followed by a final drop of 50 accounts for all 80 barrels loaded,
        // and the builder must report the route ended.
        kept.partialBuild(north, 30, new ArrayList<>());
        assertTrue(kept.end(north, 50, new ArrayList<>()).hasEnded());
    }

    /** Opens the site action screen from the map's FAB and submits the action there. */
    private static SiteActionActivity act(MapActivity map, String site, String action, String compartment, String barrels,
                                          Uri photo) {
        // The FAB must start SiteActionActivity, and the recorded intent is used to build that
        // screen with its extras.
        map.findViewById(R.id.site_action_fab).performClick();
        AppTest.idle();
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(SiteActionActivity.class.getName(), intent.getComponent().getClassName());
        SiteActionActivity activity = Robolectric.buildActivity(SiteActionActivity.class, intent).setup().get();
        // Each selection idles the main looper before the next one, so the spinners are set
        // strictly in the order site, action, compartment.
        select(activity, R.id.site_action_site, site);
        select(activity, R.id.site_action_action, action);
        select(activity, R.id.site_action_compartment, compartment);
        AppTest.type(activity, R.id.site_action_barrels, barrels);
        // With a photo, the photo button must start CameraActivity for a result, and the photo URI
        // is fed back as its RESULT_OK data.
        if (photo != null) {
            activity.findViewById(R.id.site_action_photo).performClick();
            ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
            shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(photo));
        }
        activity.findViewById(R.id.site_action_submit).performClick();
        AppTest.idle();
        // The activity is returned so callers can check whether it finished or read its message.
        return activity;
    }

    /**
     * Chooses the first item whose toString equals the text. If no item matches, it throws an
     * AssertionError naming the item, so an option that is not offered fails the test.
     */
    private static void select(SiteActionActivity activity, int id, String item) {
        Spinner spinner = (Spinner) activity.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                AppTest.idle();
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    private static int icon(MapActivity map) {
        // Reads, through the drawable's shadow, the resource id the FAB image was created from, so
        // icons are compared by drawable id.
        return shadowOf(((ImageView) map.findViewById(R.id.site_action_fab)).getDrawable()).getCreatedFromResId();
    }
}
