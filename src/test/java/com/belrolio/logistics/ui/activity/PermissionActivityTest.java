/*
 * Tests the runtime permission chain of location, then camera, then phone state. Each permission
 * is requested through the system prompt, which Robolectric records as an activity started for
 * result. answer() acts out the user's reply: it checks the prompt is for the expected permission,
 * grants it in the shadow application if accepted, delivers a result with the name and grant code,
 * and runs pending work. The tests cover the map's my-location layer, rationale dialogs that ask
 * again, and permanent-denial dialogs that open the app settings and continue the chain once the
 * activity resumes.
 */
package com.belrolio.logistics.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.R;
import com.belrolio.logistics.ui.activity.map.MapActivity;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PermissionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The user answers the system prompt the activity opened last, which must be for this permission. */
    private void answer(Activity activity, String permission, boolean grant) {
        // Reading the next request for a result consumes it, so each call answers a newer prompt.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(permission, names[0]);
        // The permission is granted before the result is delivered, so any permission check made
        // while handling the result already sees it granted.
        if (grant) shadowOf(app).grantPermissions(permission);
        // The result follows the platform layout: parallel arrays of names and grant codes, with
        // index 0 holding this permission.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        AppTest.idle();
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void theMapAsksForLocationCameraAndPhoneThenShowsTheDriver() throws Exception {
        MapActivity map = Robolectric.buildActivity(MapActivity.class, AppTest.authorize()).setup().get();
        AppTest.idle();
        // The private googleMap field is read by reflection, so renaming it breaks this test.
        java.lang.reflect.Field field = MapActivity.class.getDeclaredField("googleMap");
        field.setAccessible(true);
        GoogleMap googleMap = (GoogleMap) field.get(map);
        // The my-location layer stays off before any permission is answered.
        assertFalse(googleMap.isMyLocationEnabled());

        answer(map, Manifest.permission.ACCESS_FINE_LOCATION, true);
        answer(map, Manifest.permission.CAMERA, true);
        // A first denial: the system still lets the app explain and ask again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        answer(map, Manifest.permission.READ_PHONE_STATE, false);
        // With phone state denied, the layer stays off even though location and camera are
        // granted.
        assertFalse(googleMap.isMyLocationEnabled());
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.dialog_title_read_phone_state_permission_required), title(rationale));
        // The positive button re-asks, and idle() lets the new prompt be issued before the next
        // answer reads it.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTest.idle();
        answer(map, Manifest.permission.READ_PHONE_STATE, true);
        // Once phone state is granted as well, the layer must turn on.
        assertTrue(googleMap.isMyLocationEnabled());
    }

    @Test
    public void aDenialWithRationaleExplainsAndAsksAgain() {
        // The flag is set before the activity is built, so the dialog appears at start-up, before
        // any prompt, as the null check below confirms.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_title_access_fine_location_permission_required), title(rationale));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTest.idle();

        answer(activity, Manifest.permission.ACCESS_FINE_LOCATION, false);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A denial with the rationale still set opens a new dialog object with the same title.
        assertNotSame(rationale, again);
        assertEquals(title(rationale), title(again));
    }

    @Test
    public void aPermanentDenialPointsToTheAppSettings() {
        // The controller is kept so the test can drive the activity through the return from the
        // settings screen.
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        // With no rationale flag set, the denial counts as permanent and the error dialog is
        // shown.
        answer(activity, Manifest.permission.ACCESS_FINE_LOCATION, false);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_title_location_permission_error), title(error));
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTest.idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app through a package: URI built from the package name.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Location granted in the settings screen; back on the screen the chain goes on to the camera.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The pause, stop, restart, start and resume cycle acts out returning from the settings
        // screen, which is expected to re-check and move on to the next permission.
        controller.pause().stop().restart().start().resume();
        answer(activity, Manifest.permission.CAMERA, false);
        assertEquals(activity.getString(R.string.dialog_title_camera_permission_error),
                title(ShadowAlertDialog.getLatestAlertDialog()));

        // The phone too: the chain stops asking and points to the settings.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Earlier started activities are cleared so the settings check at the end reads only the
        // intent opened by the phone dialog.
        shadowOf(activity).clearNextStartedActivities();
        controller.pause().stop().restart().start().resume();
        answer(activity, Manifest.permission.READ_PHONE_STATE, false);
        // After the phone denial no further prompt may follow; only the error dialog appears.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_title_read_phone_state_permission_error), title(phone));
        phone.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTest.idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
