/*
 * Handles the shift timeout alarms while a shift is active. An END_SHIFT action ends the shift at
 * the site containing the last recorded location and posts an automatic-end notice. A
 * WARN_END_SHIFT action only posts a warning notice. Both actions are matched by exact string
 * comparison on the intent action, and any other action is ignored.
 */
package com.belrolio.logistics.background;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.belrolio.logistics.R;
import com.belrolio.logistics.dao.SiteRepository;
import com.belrolio.logistics.model.ShiftBuilder;
import com.belrolio.logistics.operations.ShiftActions;

public class EndShiftReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // When no shift is active both actions are dropped, so an alarm that fires after the shift
        // was already ended neither ends it again nor shows a notice.
        if(ShiftActions.isOnShift())
        {
            if (intent.getAction().equals("com.belrolio.logistics.background.action.END_SHIFT"))
            {
                // The end location comes from the ShiftBuilder singleton's last location, and the
                // same location picks the site passed to endShift.
                final Location location = ShiftBuilder.getInstance().getLastLocation();
                ShiftActions.endShift(SiteRepository.getInstance().findSiteContaining(location),
                        location);
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.ic_wheel_white)
                                .setColor(ContextCompat.getColor(context,R.color.belrolio_primary))
                                .setContentTitle(context.getString(R.string.notification_shift_end_automatic_title))
                                .setContentText(context.getString(R.string.notification_shift_end_automatic));

                // Notices posted with the same ID replace one another; the end notice uses 304 and
                // the warning uses 303, so an automatic end does not remove an earlier warning.
                int notificationId = 304;
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, builder.build());
            }

            if (intent.getAction().equals("com.belrolio.logistics.background.action.WARN_END_SHIFT"))
            {
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.ic_wheel_white)
                                .setColor(ContextCompat.getColor(context,R.color.belrolio_primary))
                                .setContentTitle(context.getString(R.string.notification_shift_time_title))
                                .setContentText(context.getString(R.string.notification_shift_time_warning));

                int notificationId = 303;
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, builder.build());
            }
        }
    }
}
