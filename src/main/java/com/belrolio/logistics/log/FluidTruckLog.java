/*
 * Logs a fluid pick-up or drop-off at a site, with the volume in barrels, for the current shift's
 * truck and driver. createLog checks its inputs and gathers the driver, truck, location and ids
 * from the ShiftBuilder singleton. It lets the LogType constant render the body and saves a new
 * entry through TruckLog; outside a shift it records nothing.
 */
package com.belrolio.logistics.log;

import android.location.Location;

import com.belrolio.logistics.model.ShiftBuilder;
import com.belrolio.logistics.model.Site;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.operations.ShiftActions;

import static com.google.common.base.Preconditions.checkNotNull;

public final class FluidTruckLog extends TruckLog {

    public static void createLog(
            final LogType logType,
            final Site site,
            final String fluidName,
            final double amount) {

        checkNotNull(logType);
        checkNotNull(site);
        checkNotNull(fluidName);

        ShiftBuilder shiftBuilder = ShiftBuilder.getInstance();

        if (ShiftActions.isOnShift() && null != shiftBuilder) {
            String driverName = shiftBuilder.getDriverName();
            String truckName = shiftBuilder.getTruck().getTruckName();
            String siteName = site.getName();
            new FluidTruckLog(shiftBuilder.getTruck(), logType.getLabel(), shiftBuilder.getDriverName(),
                    logType.getBody(driverName, truckName, fluidName, siteName, amount), shiftBuilder.getLastLocation(),
                    shiftBuilder.getHaulerId(), shiftBuilder.getOperatorId()).save();
        }
    }

    private FluidTruckLog(Truck truck,
                         String label,
                         String driverName,
                         String body,
                         Location loc,
                         long haulerId,
                         long operatorId) {
        super(truck.getDeviceId(), label, driverName, body, loc, haulerId, operatorId, truck.getId());
    }

    public enum LogType {
        PickUp("PICK_UP", "[%s] %s - picked up %.1f bbls of %s at %s"),
        DropOff("DROP_OFF", "[%s] %s - dropped off %.1f bbls of %s at %s");

        private final String label;
        private final String bodyFormat;

        LogType(String label, String bodyFormat){
            this.label = label;
            this.bodyFormat = bodyFormat;
        }

        public String getLabel() {
            return label;
        }

        public String getBody(String driverName, String truckName, String fluidName, String siteName, double amount) {
            // Arguments are reordered to truck, driver, amount, fluid, site, and %.1f rounds to
            // one decimal: PickUp with truck "T-12", driver "driver1", 12.34, "brine" and "Yard B"
            // gives "[T-12] driver1 - picked up 12.3 bbls of brine at Yard B". String.format here
            // uses the default locale, so the decimal separator can differ by device.
            return String.format(bodyFormat, truckName, driverName, amount, fluidName, siteName);
        }
    }
}
