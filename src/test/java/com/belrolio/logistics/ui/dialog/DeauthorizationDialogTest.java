/*
 * Tests that the deauthorization dialog opened from SettingsActivity keeps the device authorized
 * when the password is wrong or data is still waiting to be sent. While on shift, a wrong password
 * shows the wrong-password message. The accepted password, with a photo queued, shows the
 * uploading message and then, after UploadDataService runs, the pending-data message. The user
 * stays logged in, the device stays authorized and no activity is started.
 */
package com.belrolio.logistics.ui.dialog;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.R;
import com.belrolio.logistics.api.persistence.ApiPersistenceManager;
import com.belrolio.logistics.background.UploadDataService;
import com.belrolio.logistics.model.ImageDetail;
import com.belrolio.logistics.operations.CurrentUser;
import com.belrolio.logistics.operations.ImageDetailStore;
import com.belrolio.logistics.ui.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeauthorizationDialogTest {

    @Test
    public void wrongPasswordOrDataLeftUnsentKeepsTheDeviceAuthorized() {
        AppTest.onShift();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_deauthorize).performClick();
        // The settings click shows this dialog, taken as the latest dialog shown.
        DeauthorizationDialog dialog = (DeauthorizationDialog) ShadowDialog.getLatestDialog();
        EditText password = (EditText) dialog.findViewById(R.id.deauthorization_password);
        TextView message = (TextView) dialog.findViewById(R.id.deauthorization_message);

        password.setText("wrong-password");
        dialog.findViewById(R.id.deauthorization_button).performClick();
        // The message is polled until it shows the wrong-password text.
        assertTrue(AppTest.waitUntil(() -> message.getText().toString().equals(settings.getString(R.string.deauthorization_wrong_password))));

        // A site-action photo waits for UploadImageService, which the data upload only starts.
        ImageDetailStore.addImageDetail(new ImageDetail("sa_image_1.jpg", 10, 20, 0, "Pick Up", 1, "sa_image_1.jpg"));
        // The password that this setup accepts, with the photo above still queued.
        password.setText("secret123");
        dialog.findViewById(R.id.deauthorization_button).performClick();
        assertTrue(AppTest.waitUntil(() -> message.getText().toString().equals(settings.getString(R.string.deauthorization_uploading))));
        // The data upload runs directly; the photo stays pending, so the dialog reports pending
        // data instead of deauthorizing.
        Robolectric.buildService(UploadDataService.class, new Intent()).create().startCommand(0, 1);
        assertTrue(AppTest.waitUntil(() -> message.getText().toString().equals(settings.getString(R.string.deauthorization_pending_data))));
        // No deauthorization took place: the user is logged in, the device is still authorized and
        // settings started no activity.
        assertTrue(CurrentUser.isUserLoggedIn());
        assertTrue(ApiPersistenceManager.isAuthorized());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
