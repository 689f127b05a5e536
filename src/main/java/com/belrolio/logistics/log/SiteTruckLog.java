/*
 * Logs when the current truck enters or leaves a site, or enters a restricted one, and compares
 * two such entries by site. createLog draws the driver, truck, location and ids from the
 * ShiftBuilder singleton and saves a new entry only during an active shift. areLogsOfSameSite
 * parses the stored body text rather than reading any site field, so it depends on the body
 * formats that LogType defines.
 */
package com.belrolio.logistics.log;

import android.location.Location;

import com.belrolio.logistics.model.ShiftBuilder;
import com.belrolio.logistics.model.Site;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.operations.ShiftActions;

import static com.google.common.base.Preconditions.checkNotNull;

public final class SiteTruckLog extends TruckLog {

    public static void createLog(final LogType logType,
                                 final Site site) {
        checkNotNull(logType);
        checkNotNull(site);

        ShiftBuilder shiftBuilder = ShiftBuilder.getInstance();

        if (ShiftActions.isOnShift() && null != shiftBuilder) {
            String driverName = shiftBuilder.getDriverName();
            String truckName = shiftBuilder.getTruck().getTruckName();
            String siteName = site.getName();
            new SiteTruckLog(shiftBuilder.getTruck(), logType.getLabel(), driverName,
                    logType.getBody(driverName, truckName, siteName), shiftBuilder.getLastLocation(),
                    shiftBuilder.getHaulerId(), shiftBuilder.getOperatorId()).save();
        }
    }

    private SiteTruckLog(Truck truck,
                           String label,
                           String driverName,
                           String body,
                           Location loc,
                           long haulerId, long operatorId) {
        super(truck.getDeviceId(), label, driverName, body, loc, haulerId, operatorId, truck.getId());
    }

    // True when the last log left the same site that the current log entered
    public static boolean areLogsOfSameSite(TruckLog lastLogEntry, TruckLog currentLogEntry) {
        // Both bodies are split on their marker, and the last piece is trimmed to get the site:
        // "[T-12] driver1 - left Yard B" and "[T-12] driver1 - entered Yard B" both yield "Yard
        // B", so the result is true. A Restricted entry yields "restricted site: Yard B" and does
        // not match the exit from Yard B.
        if (lastLogEntry.getBody().contains("- left") && currentLogEntry.getBody().contains("- entered")) {
            String[] lastLogBody = lastLogEntry.getBody().split("\\- left");
            String[] currentLogBody = currentLogEntry.getBody().split("\\- entered");
            String lastLogSiteName = lastLogBody[lastLogBody.length - 1].trim();
            String currentLogSiteName = currentLogBody[currentLogBody.length - 1].trim();
            return lastLogSiteName.equals(currentLogSiteName);
        }
        return false;
    }

    public enum LogType {
        SiteEntry("SITE_ENTRY", "[%s] %s - entered %s"),
        SiteExit("SITE_EXIT", "[%s] %s - left %s"),
        Restricted("RESTRICTED", "[%s] %s - entered restricted site: %s");

        private final String label;
        private final String bodyFormat;

        LogType(String label, String bodyFormat){
            this.label = label;
            this.bodyFormat = bodyFormat;
        }

        public String getLabel() {
            return label;
        }

        public String getBody(String driverName, String truckName, String site) {
            // Truck fills the brackets, then the driver and the site follow.
            return String.format(bodyFormat, truckName, driverName, site);
        }
    }
}
