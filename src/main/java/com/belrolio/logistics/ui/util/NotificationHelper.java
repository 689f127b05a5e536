/*
 * Builds and posts the app's notifications. A private builder gives each one the same small icon,
 * brand color and a tap that opens MapActivity. Job notifications are posted and cancelled under
 * one fixed id, so a new one replaces the one already shown instead of adding another. The
 * location-permission notification is returned unposted, and the caller decides how to show it.
 */
package com.belrolio.logistics.ui.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.belrolio.logistics.R;
import com.belrolio.logistics.ui.activity.map.MapActivity;

/**
 * The app's notifications about jobs and the missing location permission. Both open the map
 * screen, whose permission chain asks for the permission again.
 */
public class NotificationHelper {

    /**
     * One id for all job notifications, so notify replaces the current one and cancel removes it.
     */
    private static final int JOB_NOTIFICATION_ID = 3101;

    /**
     * plural picks the "jobs" wording for more than one new job and the single-job wording
     * otherwise.
     */
    public static void showNewJobsNotification(Context context, boolean plural) {
        Notification notification = builder(context)
                .setContentTitle(context.getString(R.string.notification_new_jobs_title))
                .setContentText(context.getString(plural ? R.string.notification_new_jobs : R.string.notification_new_job))
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(JOB_NOTIFICATION_ID, notification);
    }

    public static void cancelJobNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(JOB_NOTIFICATION_ID);
    }

    public static Notification createAlertNotification(Context context) {
        return builder(context)
                .setContentTitle(context.getString(R.string.notification_location_permission_title))
                .setContentText(context.getString(R.string.notification_location_permission))
                .build();
    }

    private static NotificationCompat.Builder builder(Context context) {
        // Request code 0 and an equal intent each time make every call match the same
        // PendingIntent, so all notifications share one tap action.
        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, MapActivity.class), 0);
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_wheel_white)
                .setColor(ContextCompat.getColor(context, R.color.belrolio_primary))
                .setContentIntent(pi);
    }
}
