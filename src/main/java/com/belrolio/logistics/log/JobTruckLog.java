/*
 * Records that the current driver started, stopped or completed a job, identified by its id and
 * title. createLog checks its arguments and reads the driver, truck, last location and ids from
 * the ShiftBuilder singleton. It lets the LogType constant build the text and saves the entry
 * through TruckLog; no entry is made without an active shift and a ShiftBuilder instance.
 */
package com.belrolio.logistics.log;

import android.location.Location;

import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.model.ShiftBuilder;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.operations.ShiftActions;

import static com.google.common.base.Preconditions.checkNotNull;

public class JobTruckLog extends TruckLog {

    public static void createLog(final LogType logType,
                                      final Job job) {
        checkNotNull(logType);
        checkNotNull(job);

        ShiftBuilder shiftBuilder = ShiftBuilder.getInstance();

        if (ShiftActions.isOnShift() && null != shiftBuilder) {
            String driverName = shiftBuilder.getDriverName();
            String truckName = shiftBuilder.getTruck().getTruckName();
            new JobTruckLog(shiftBuilder.getTruck(), logType.getLabel(), driverName,
                    logType.getBody(driverName, truckName, job), shiftBuilder.getLastLocation(),
                    shiftBuilder.getHaulerId(), shiftBuilder.getOperatorId()).save();
        }
    }

    private JobTruckLog(Truck truck,
                        String label,
                        String driverName,
                        String body,
                        Location loc,
                        long haulerId, long operatorId) {
        super(truck.getDeviceId(), label, driverName, body, loc, haulerId, operatorId, truck.getId());
    }

    public enum LogType {
        CompleteJob("COMPLETE_JOB", "[%s] %s - completed job (#%s), %s"),
        StopJob("STOP_JOB", "[%s] %s - stopped job (#%s), %s"),
        StartJob("START_JOB", "[%s] %s - started job (#%s), %s");

        private final String label;
        private final String bodyFormat;

        LogType(String label, String bodyFormat){
            this.label = label;
            this.bodyFormat = bodyFormat;
        }

        public String getLabel() {
            return label;
        }

        public String getBody(String driverName, String truckName, Job job) {
            // The id is turned into a string so it fits the %s slot; for job 42 titled "Haul
            // water", StartJob yields "[T-12] driver1 - started job (#42), Haul water". A null
            // title prints as "null".
            return String.format(bodyFormat, truckName, driverName, job.getId() + "", job.getTitle());
        }

    }
}
