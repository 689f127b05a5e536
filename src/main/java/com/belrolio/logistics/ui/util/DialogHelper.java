/*
 * Checks the conditions a shift depends on and shows the dialogs for them. Each ensure method
 * returns true as soon as its condition holds; otherwise it shows a dialog and returns false. The
 * settings dialogs share one private builder: its Settings button starts a system settings screen
 * by intent action, and Cancel only dismisses.
 */
package com.belrolio.logistics.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.belrolio.logistics.R;
import com.belrolio.logistics.ui.activity.StartShiftActivity;

/**
 * Checks the conditions a shift needs and shows the dialogs that lead to the settings fixing them.
 */
public class DialogHelper {

    /**
     * True when the current hauler company has a truck to start a shift with; otherwise says so.
     */
    public static boolean ensureCompanyTruck(final Activity activity) {
        // Any truck in the static list from StartShiftActivity is enough to pass.
        if (!StartShiftActivity.companyTrucks().isEmpty()) {
            return true;
        }
        // Unlike the other checks, this one shows a plain OK alert with no settings button.
        showAlertDialog(activity, activity.getString(R.string.dialog_company_truck_title),
                activity.getString(R.string.dialog_company_truck_message));
        return false;
    }

    /**
     * True when WiFi is on (it sharpens the location); otherwise offers the WiFi settings.
     */
    public static boolean ensureWifiEnabled(final Activity activity) {
        // The WiFi service is looked up on the application context, not on the activity.
        final WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            return true;
        }
        showSettingsDialog(activity, activity, R.string.dialog_wifi_title, R.string.dialog_wifi_message, Settings.ACTION_WIFI_SETTINGS);
        return false;
    }

    /**
     * True when the date and time come from the network; otherwise offers the date settings.
     */
    public static boolean ensureAutoTimeEnabled(final Activity activity) {
        // The setting reads 1 when time comes from the network; 0 is used when the setting is
        // absent, so a missing value counts as off.
        if (Settings.Global.getInt(activity.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1) {
            return true;
        }
        showSettingsDialog(activity, activity, R.string.dialog_auto_time_title, R.string.dialog_auto_time_message, Settings.ACTION_DATE_SETTINGS);
        return false;
    }

    public static void showRetryDialog(final Activity activity, final String title, final String message,
                                       final DialogInterface.OnClickListener retryListener,
                                       final DialogInterface.OnClickListener cancelListener) {
        // Not cancelable, so back or an outside tap cannot dismiss it, and the user must choose
        // retry or cancel, whose listener decides what happens next.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_retry, retryListener)
                .setNegativeButton(R.string.dialog_cancel, cancelListener)
                .setCancelable(false)
                .show();
    }

    public static void showAlertDialog(final Activity activity, final String title, final String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * The message comes from the notification's string, so the dialog and the notification say the
     * same thing.
     */
    public static void showLocationModeDialog(final Activity activity) {
        showSettingsDialog(activity, activity, R.string.dialog_location_mode_title, R.string.notification_location_mode_content,
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /**
     * The dialog is shown on the activity; the context opens the settings.
     */
    public static void showBatterySaverDialog(final Activity activity, final Context context) {
        // The action is passed as a literal string rather than a Settings constant.
        showSettingsDialog(activity, context, R.string.dialog_battery_saver_title, R.string.notification_battery_saver_content,
                "android.settings.BATTERY_SAVER_SETTINGS");
    }

    public static void showLocationRequiredDialog(final Activity activity) {
        showSettingsDialog(activity, activity, R.string.dialog_location_required_title, R.string.dialog_location_required_message,
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /**
     * The dialog is built on the activity and uses its strings; the separate context only starts
     * the settings screen when Settings is pressed.
     */
    private static void showSettingsDialog(final Activity activity, final Context context, final int title,
                                           final int message, final String action) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(title))
                .setMessage(activity.getString(message))
                .setPositiveButton(R.string.title_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The intent carries only the action, with no component or flags.
                        context.startActivity(new Intent(action));
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }
}
