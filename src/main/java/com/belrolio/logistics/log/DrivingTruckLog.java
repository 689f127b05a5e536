/*
 * Records shift, route, charging, movement, device, call, message and application events for the
 * current truck and driver. createLog takes only an event type, and every other value comes from
 * the ShiftBuilder singleton: the driver, truck, last known location and hauler and operator ids.
 * The private constructor forwards these to TruckLog, whose save() stores the entry. Unlike site
 * or job logs, the body names no site or job, only truck, driver and the event. No entry is
 * written outside a shift or when ShiftBuilder has no instance.
 */
package com.belrolio.logistics.log;

import android.location.Location;

import com.belrolio.logistics.model.ShiftBuilder;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.operations.ShiftActions;

import static com.google.common.base.Preconditions.checkNotNull;

public final class DrivingTruckLog extends TruckLog {


    public static void createLog(LogType logType) {
        checkNotNull(logType);
        ShiftBuilder shiftBuilder = ShiftBuilder.getInstance();

        // Because this check comes first, an event such as START_SHIFT is only recorded if the
        // shift already counts as active when createLog is called.
        if (ShiftActions.isOnShift() && null != shiftBuilder) {
            String driverName = shiftBuilder.getDriverName();
            String truckName = shiftBuilder.getTruck().getTruckName();
            new DrivingTruckLog(shiftBuilder.getTruck(), logType.getLabel(), driverName,
                    logType.getBody(driverName, truckName), shiftBuilder.getLastLocation(),
                    shiftBuilder.getHaulerId(), shiftBuilder.getOperatorId()).save();
        }
    }

    private DrivingTruckLog(Truck truck,
                           String label,
                           String driverName,
                           String body,
                           Location loc,
                           long haulerId, long operatorId) {
        super(truck.getDeviceId(), label, driverName, body, loc, haulerId, operatorId, truck.getId());
    }

    public enum LogType {
        START_SHIFT("START_SHIFT", "[%s] %s - started shift"),
        END_SHIFT("END_SHIFT", "[%s] %s - ended shift"),
        START_ROUTE("START_ROUTE", "[%s] %s - started route"),
        START_CHARGE("START_CHARGE", "[%s] %s - Phone began charging"),
        END_CHARGE("END_CHARGE", "[%s] %s - Phone stopped charging"),
        END_ROUTE("END_ROUTE", "[%s] %s - ended route"),
        START_IDLE("START_IDLE", "[%s] %s - began idle"),
        START_ACTIVE("START_ACTIVE", "[%s] %s - began moving"),
        STOP("STOP", "[%s] %s - stopped"),
        SPEEDING("SPEEDING", "[%s] %s - speeding"),
        LOW_BATTERY("LOW_BATTERY", "[%s] %s - low battery"),
        GPS_LOW_ACCURACY("GPS_LOW_ACCURACY", "[%s] %s - low GPS accuracy"),
        APP_LAUNCH("APP_LAUNCH", "[%s] %s - Application launched"),
        APP_BACKGROUND("APP_BACKGROUND", "[%s] %s - Application background"),
        APP_TERMINATE("APP_TERMINATE", "[%s] %s - Application terminated"),
        AUTHORIZE("AUTHORIZE", "[%s] %s - device authorized"),
        /**
         * The label keeps a hyphen, "DE-AUTHORIZE", so it differs from the constant name
         * DEAUTHORIZE; stored rows carry the label, not the constant name.
         */
        DEAUTHORIZE("DE-AUTHORIZE", "[%s] %s - device de-authorized"),
        POWER_ON("POWER_ON", "[%s] %s - device powered on"),
        START_CALL("START_CALL", "[%s] %s - call began"),
        END_CALL("END_CALL", "[%s] %s - call ended"),
        RECEIVE_MESSAGE("RECEIVE_MESSAGE", "[%s] %s - message received"),
        SEND_MESSAGE("SEND_MESSAGE", "[%s] %s - message sent"),
        APP_INSTALL("APP_INSTALL", "[%s] %s - Application installed"),
        APP_UNINSTALL("APP_UNINSTALL", "[%s] %s - Application uninstalled"),
        APP_UPDATE("APP_UPDATE", "[%s] %s - Application update");

        private final String label;
        private final String bodyFormat;

        LogType(String label, String bodyFormat){
            this.label = label;
            this.bodyFormat = bodyFormat;
        }

        public String getLabel() {
            return label;
        }

        public String getBody(String driverName, String truckName) {
            // The truck goes into the brackets and the driver follows; for STOP with truck "T-12"
            // and driver "driver1" the body is "[T-12] driver1 - stopped".
            return String.format(bodyFormat, truckName, driverName);
        }
    }
}
