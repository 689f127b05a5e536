/*
 * Drives a single end-to-end run through the settings screen, starting from a map that is already
 * on shift. The settings screen is opened from the map toolbar's settings item and three spinners
 * are changed. The test then checks that the map, the fluid-unit text and the language follow
 * those choices. Last, it runs deauthorization from the same screen and checks that it ends at the
 * login screen with the user, device, authorization, shift and data state all cleared.
 */
package com.belrolio.logistics.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toolbar;

import com.belrolio.backend.BackendServer;
import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.R;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.api.persistence.ApiPersistenceManager;
import com.belrolio.logistics.background.UploadDataService;
import com.belrolio.logistics.model.JobAction;
import com.belrolio.logistics.operations.CurrentUser;
import com.belrolio.logistics.operations.ShiftActions;
import com.belrolio.logistics.ui.activity.map.MapActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {

    @Test
    public void settingsReachTheMapAndDeauthorizationReturnsToLogin() {
        BackendServer backend = AppTest.backend();
        AppTest.onShift();
        // setup() takes the map through create, start and resume, and the controller is kept so
        // the same map can later be paused and resumed.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity map = controller.get();
        ((Toolbar) map.findViewById(R.id.map_toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        // The toolbar action does not open settings directly in the test; it only records the
        // started intent, which is then used to build the real SettingsActivity.
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        AppTest.idle();
        ((Spinner) settings.findViewById(R.id.settings_map_type)).setSelection(3);
        ((Spinner) settings.findViewById(R.id.settings_fluid_units)).setSelection(1);
        ((Spinner) settings.findViewById(R.id.settings_language)).setSelection(1);
        AppTest.idle();

        // The map is paused and resumed, as when the driver comes back from settings, before its
        // map type is read.
        controller.pause().resume();
        // A one-element array holds the map that arrives in the asynchronous callback, because the
        // lambda may only capture an effectively final local.
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> googleMap[0] = m);
        AppTest.idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap[0].getMapType());
        JobAction eighty = new Gson().fromJson("{\"amount\":80,\"unit\":\"bbls\"}", JobAction.class);
        // 80 barrels at 42 US gallons per barrel gives 80 × 42 = 3360.0, so the text shows the
        // chosen units.
        assertTrue(eighty.getActionDescription(map).contains(" 3360.0 US gallons "));
        // A new map activity is built to read a fresh configuration, because the running map was
        // created before the language changed.
        MapActivity again = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertEquals("es", again.getResources().getConfiguration().locale.getLanguage());
        assertEquals("En turno - Truck 101", again.getActionBar().getTitle());

        settings.findViewById(R.id.settings_deauthorize).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.deauthorization_password)).setText("secret123");
        dialog.findViewById(R.id.deauthorization_button).performClick();
        TextView message = (TextView) dialog.findViewById(R.id.deauthorization_message);
        // waitUntil polls until the dialog shows the uploading text; the assertion fails if that
        // text never appears.
        assertTrue(AppTest.waitUntil(() -> message.getText().toString().equals(settings.getString(R.string.deauthorization_uploading))));
        // The upload service is started by hand. After that, the next started activity is expected
        // to be the login screen.
        Robolectric.buildService(UploadDataService.class, new Intent()).create().startCommand(0, 1);
        Intent login = AppTest.nextActivity(settings);
        // The backend must have received a log record labelled DE-AUTHORIZE during the upload.
        assertTrue(backend.records("logs").stream().anyMatch(l -> l.get("label").getAsString().equals("DE-AUTHORIZE")));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(CurrentUser.isUserLoggedIn());
        assertFalse(ShaleApplication.getInstance().hasDevice());
        assertFalse(ApiPersistenceManager.isAuthorized());
        assertFalse(ShiftActions.isOnShift());
        assertFalse(ShaleApplication.getInstance().hasData());
    }
}
