/*
 * Builds and stores a log entry for an action a driver performs at a site during the current
 * shift. createLog reads the driver, truck, last location and hauler and operator ids from the
 * ShiftBuilder singleton. It renders the entry text through the nested LogType and passes
 * everything to the private constructor. That constructor hands the values, with the optional
 * note, to TruckLog, and save() persists the entry. Nothing is recorded when no shift is active or
 * no ShiftBuilder instance exists.
 */
package com.belrolio.logistics.log;

import android.content.Context;
import android.location.Location;

import com.belrolio.logistics.model.ShiftBuilder;
import com.belrolio.logistics.model.Site;
import com.belrolio.logistics.model.SiteAction;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.operations.ShiftActions;

import static com.google.common.base.Preconditions.checkNotNull;

public final class ActionTruckLog extends TruckLog {

    public static void createLog(final Context context,
                                 final LogType logType,
                                 final Site site,
                                 final SiteAction action,
                                 final String note) {
        checkNotNull(context);
        checkNotNull(logType);
        checkNotNull(site);

        ShiftBuilder shiftBuilder = ShiftBuilder.getInstance();

        // Both checks gate the whole log; when either fails the call returns silently without
        // building or saving anything.
        if (ShiftActions.isOnShift() && null != shiftBuilder) {
            String driverName = shiftBuilder.getDriverName();
            String truckName = shiftBuilder.getTruck().getTruckName();
            String siteName = site.getName();
            String actionName = action.getName();
            // The truck object is passed whole so the constructor can take its device id and id
            // from it, matching the truck name used in the body.
            new ActionTruckLog(shiftBuilder.getTruck(), logType.getLabel(), driverName,
                    logType.getBody(driverName, truckName, siteName, actionName),
                    shiftBuilder.getLastLocation(), shiftBuilder.getHaulerId(), shiftBuilder.getOperatorId(),
                    note).save();
        }
    }

    private ActionTruckLog(Truck truck,
                           String label,
                           String driverName,
                           String body,
                           Location loc,
                           long haulerId, long operatorId, String note) {
        super(truck.getDeviceId(), label, driverName, body, loc, haulerId, operatorId, truck.getId(), note);
    }

    public enum LogType {

        SiteAction("SITE_ACTION", "[%s] %s - %s at %s");

        private final String label;
        private final String bodyFormat;

        LogType(String label, String bodyFormat){
            this.label = label;
            this.bodyFormat = bodyFormat;
        }

        public String getLabel() {
            return label;
        }

        public String getBody(String driverName, String truckName, String site, String action) {
            // The parameters are reordered for the format as truck, driver, action, site: with
            // truck "T-12", driver "driver1", action "Load" and site "Yard B" the body is "[T-12]
            // driver1 - Load at Yard B".
            return String.format(bodyFormat, truckName, driverName, action, site);
        }
    }
}
