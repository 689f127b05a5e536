/*
 * Gates the app on three runtime permissions, fine location, camera and reading phone state, asked
 * strictly in that order, and hands off to subclasses through onPermissionsGranted once all are
 * held. onStart runs checkPermissions, whose short-circuit chain stops at the first missing
 * permission, starts one explanation dialog or system prompt for it, and waits. The system's
 * answer comes back to onRequestPermissionsResult, which either restarts the chain, asks again, or
 * shows a cached dialog pointing to the app's settings screen when no further prompt would appear.
 * The rationale flags are set by the request methods and read back in that callback.
 */
package com.belrolio.logistics.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.belrolio.logistics.R;

public class PermissionActivity extends AppCompatActivity
{
    private static final String TAG = PermissionActivity.class.getSimpleName();

    /**
     * Request codes tie each system result back to its branch in onRequestPermissionsResult, so
     * the three values must stay distinct; their numbers say nothing about the order of asking.
     */
    private static final int REQUEST_PHONE_STATE_PERMISSION = 1;
    private static final int REQUEST_LOCATION_PERMISSION = 0;
    private static final int REQUEST_CAMERA_PERMISSION = 2;

    /**
     * The plain flags hold shouldShowRequestPermissionRationale as read just before the last
     * request, and the Result flags hold it as read after a denial; the callback asks again if
     * either is true.
     */
    private boolean showLocationRationale, showLocationRationaleResult,
            showCameraRationaleResult, showCameraRationale;
    /**
     * Settings-pointing dialogs, null until first needed, then kept and reused for the life of
     * this instance.
     */
    private AlertDialog locationErrorDialog, cameraErrorDialog, phoneStateErrorDialog;

    /**
     * Runs on every return to the foreground, including coming back from the app settings screen,
     * so a permission granted there is picked up and the chain moves on.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // grantResults is read only at index 0 because each request asks for a single permission;
        // an empty array counts as a denial.
        switch (requestCode)
        {
            case REQUEST_LOCATION_PERMISSION:
            {
                // User has granted permission
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    checkPermissions();
                } else
                {
                    // Check if the user has selected 'Never ask again' checkbox
                    showLocationRationaleResult = android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    // Example: the rationale was shown, so showLocationRationale is true, and the
                    // user then ticks 'Never ask again'. The result flag is now false, but the OR
                    // still asks again; the next requestLocationPermission reads false and prompts
                    // directly, the platform denies at once, and on that second pass both flags
                    // are false, so the error dialog appears. A plain first denial instead leaves
                    // the result flag true and asks again with the explanation.
                    if (showLocationRationale || showLocationRationaleResult)
                    {
                        requestLocationPermission();
                    } else
                    {
                        showLocationErrorDialog();
                    }
                }
                break;
            }
            case REQUEST_PHONE_STATE_PERMISSION:
            {
                // A denial with no explanation left to offer ('Never ask again') points the user
                // to the settings screen, as for location and camera. Otherwise this re-checks
                // location and camera first, and only if both hold does it run the full chain,
                // which checks phone state again.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && !android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE))
                {
                    showPhoneStateErrorDialog();
                } else if (requestLocationPermission() && requestCameraPermission())
                {
                    checkPermissions();
                }
                break;
            }
            case REQUEST_CAMERA_PERMISSION:
            {
                // User has granted permission
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    checkPermissions();
                } else
                {
                    showCameraRationaleResult = android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                    // Mirrors the location branch: ask again while either rationale flag is true,
                    // otherwise send the user to settings.
                    if (showCameraRationale || showCameraRationaleResult)
                    {
                        requestCameraPermission();
                    } else
                    {
                        showCameraErrorDialog();
                    }
                }
            }
            break;
        }
    }

    /**
     * Handles permissions: showing rationale, requesting and checking.
     */
    private void checkPermissions()
    {
        // Short-circuit evaluation keeps prompts one at a time: a false result means that method
        // has just started a dialog or request, so later permissions are not touched until its
        // result comes back and restarts this check. Reordering the calls changes the order in
        // which users are asked.
        if (!requestLocationPermission() || !requestCameraPermission() || !requestPhoneStatePermission())
        {
            return;
        }

        // Reached only when all three checks return true, which can happen on every onStart and
        // again after the last grant arrives, so the hook may run more than once.
        onPermissionsGranted();
    }

    /**
     * Does nothing here; a subclass overrides it to continue once location, camera and phone state
     * are all granted.
     */
    protected void onPermissionsGranted() {}

    /**
     * Returns true only if fine location is already granted. Otherwise it starts either a
     * non-cancelable explanation dialog whose OK button issues the request, or the request itself,
     * and returns false; the outcome then arrives under REQUEST_LOCATION_PERMISSION. It also
     * records showLocationRationale for that callback.
     */
    private boolean requestLocationPermission()
    {
        // Check if the application has permission to check location
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // Check if we should show rationale
            showLocationRationale = android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
            // setCancelable(false) leaves OK as the only way out of the explanation, so the chain
            // cannot stall with neither a dialog nor a pending request.
            if (showLocationRationale)
            {
                // Show an explanation to the user asynchronously
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                        : new AlertDialog.Builder(this))
                        .setTitle(getString(R.string.dialog_title_access_fine_location_permission_required))
                        .setMessage(getString(R.string.dialog_message_location_permission_request))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Prompt the user once explanation has been shown
                                android.support.v4.app.ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                        REQUEST_LOCATION_PERMISSION);
                            }
                        })
                        .setIcon(R.drawable.ic_launcher)
                        .setCancelable(false)
                        .show();
            } else
            {
                // First time asking for permission
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION_PERMISSION);
            }
            // False means a request is now pending, not that permission is refused; callers must
            // stop here and wait for the callback.
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Same contract as requestLocationPermission, for the camera: true if already granted, false if
     * a request or dialog has been started.
     */
    private boolean requestCameraPermission()
    {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            // Stored so onRequestPermissionsResult can tell whether the explanation was shown
            // before this request.
            showCameraRationale = android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            if (showCameraRationale)
            {
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                        : new AlertDialog.Builder(this))
                        .setTitle(getString(R.string.dialog_title_camera_permission_required))
                        .setMessage(getString(R.string.dialog_message_camera_permission_request))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                android.support.v4.app.ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{Manifest.permission.CAMERA},
                                        REQUEST_CAMERA_PERMISSION);
                            }
                        })
                        .setIcon(R.drawable.ic_launcher)
                        .setCancelable(false)
                        .show();

            } else
            {
                // First time asking for permission
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA_PERMISSION);
            }
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Last link in the chain. Its result arrives under REQUEST_PHONE_STATE_PERMISSION, and that
     * branch looks at grantResults only to end a final denial at the settings dialog.
     */
    private boolean requestPhoneStatePermission()
    {
        // Unlike the other two, no rationale flag is kept here; the phone state callback asks the
        // platform directly instead.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
        {
            // Check if we should show rationale
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE))
            {
                // Show an explanation to the user asynchronously
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                        : new AlertDialog.Builder(this))
                        .setTitle(getString(R.string.dialog_title_read_phone_state_permission_required))
                        .setMessage(getString(R.string.dialog_message_read_phone_state_permission_required))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Prompt the user once explanation has been shown
                                android.support.v4.app.ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE},
                                        REQUEST_PHONE_STATE_PERMISSION);
                            }
                        })
                        .setIcon(R.drawable.ic_launcher)
                        .setCancelable(false)
                        .show();
            } else
            {
                // First time asking for permission
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                        REQUEST_PHONE_STATE_PERMISSION);
            }
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Builds the dialog on first use and caches it; later calls only reshow it if it is hidden, so
     * repeated denials never stack copies. Its single button opens this app's system details page,
     * where the permission can be switched on by hand; it has no other button and cannot be
     * cancelled.
     */
    private void showLocationErrorDialog()
    {
        if (locationErrorDialog == null)
        {
            locationErrorDialog = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                    : new AlertDialog.Builder(this))
                    .setTitle(getString(R.string.dialog_title_location_permission_error))
                    .setMessage(getString(R.string.dialog_message_location_permission_error))
                    .setPositiveButton(getString(R.string.title_settings), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The 'package:' URI names this app, so the settings screen opens on
                            // its own entry.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + getPackageName()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .setIcon(R.drawable.ic_launcher)
                    .setCancelable(false)
                    .show();
        } else
        {
            if (!locationErrorDialog.isShowing())
            {
                locationErrorDialog.show();
            }
        }
    }

    /**
     * Camera counterpart of showLocationErrorDialog, with the same cached, show-if-hidden
     * behaviour.
     */
    private void showCameraErrorDialog()
    {
        if (cameraErrorDialog == null)
        {
            cameraErrorDialog = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                    : new AlertDialog.Builder(this))
                    .setTitle(getString(R.string.dialog_title_camera_permission_error))
                    .setMessage(getString(R.string.dialog_message_camera_permission_error))
                    .setPositiveButton(getString(R.string.title_settings), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + getPackageName()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .setIcon(R.drawable.ic_launcher)
                    .setCancelable(false)
                    .show();
        } else
        {
            if (!cameraErrorDialog.isShowing())
            {
                cameraErrorDialog.show();
            }
        }
    }

    /**
     * Phone state counterpart of showLocationErrorDialog, with the same build-once, show-if-hidden
     * rule.
     */
    private void showPhoneStateErrorDialog()
    {
        if (phoneStateErrorDialog == null)
        {
            phoneStateErrorDialog = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                    : new AlertDialog.Builder(this))
                    .setTitle(getString(R.string.dialog_title_read_phone_state_permission_error))
                    .setMessage(getString(R.string.dialog_message_read_phone_state_permission_error))
                    .setPositiveButton(getString(R.string.title_settings), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + getPackageName()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .setIcon(R.drawable.ic_launcher)
                    .setCancelable(false)
                    .show();
        } else
        {
            if (!phoneStateErrorDialog.isShowing())
            {
                phoneStateErrorDialog.show();
            }
        }
    }
}
