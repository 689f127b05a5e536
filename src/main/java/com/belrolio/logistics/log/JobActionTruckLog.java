/*
 * Logs the completion of one task of a job, naming the task, site action, fluid amount and type,
 * site, job and job specification. createLog checks the type and the job. Only during an active
 * shift with a ShiftBuilder instance does it take the driver, truck, location and ids from
 * ShiftBuilder. LogType then builds the body from the passed model objects, and the entry is saved
 * through TruckLog.
 */
package com.belrolio.logistics.log;

import android.location.Location;

import com.belrolio.logistics.model.FluidType;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.model.JobAction;
import com.belrolio.logistics.model.ShiftBuilder;
import com.belrolio.logistics.model.Site;
import com.belrolio.logistics.model.SiteAction;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.operations.ShiftActions;

import static com.google.common.base.Preconditions.checkNotNull;

public class JobActionTruckLog extends TruckLog {

    public static void createLog(final LogType logType,
                                 final Job job,
                                 final JobAction jobAction,
                                 final FluidType fluid,
                                 final SiteAction siteAction,
                                 final Site site) {
        checkNotNull(logType);
        checkNotNull(job);
        ShiftBuilder shiftBuilder = ShiftBuilder.getInstance();

        if (ShiftActions.isOnShift() && null != shiftBuilder) {
            String driverName = shiftBuilder.getDriverName();
            String truckName = shiftBuilder.getTruck().getTruckName();
            new JobActionTruckLog(shiftBuilder.getTruck(), logType.getLabel(), driverName,
                    logType.getBody(driverName, truckName, job, jobAction, fluid, siteAction, site),
                    shiftBuilder.getLastLocation(), shiftBuilder.getHaulerId(), shiftBuilder.getOperatorId()).save();
        }
    }

    private JobActionTruckLog(Truck truck,
                              String label,
                              String driverName,
                              String body,
                              Location loc,
                              long haulerId, long operatorId) {
        super(truck.getDeviceId(), label, driverName, body, loc, haulerId, operatorId, truck.getId());
    }


    public enum LogType {

        JOB_ACTION("JOB_ACTION", "[%s] %s - completed task #%d, %s %.1f bbls %s at %s, for job #%d " +
                "under specification #%d");

        private final String label;
        private final String bodyFormat;

        LogType(String label, String bodyFormat){
            this.label = label;
            this.bodyFormat = bodyFormat;
        }

        public String getLabel() {
            return label;
        }

        public String getBody(String driverName, String truckName, Job job, JobAction jobAction,
                              FluidType fluidType, SiteAction siteAction, Site site) {
            // Nine values fill the format in order: truck, driver, task id, site action name,
            // amount, fluid name, site name, job id and specification id. The three %d slots need
            // integral values and %.1f a floating one, or String.format throws
            // IllegalFormatConversionException. With task 5, action "Unload", 80.0, "brine", "Yard
            // B", job 42 and specification 7, the text after the driver reads "- completed task
            // #5, Unload 80.0 bbls brine at Yard B, for job #42 under specification #7".
            return String.format(bodyFormat, truckName, driverName, jobAction.getId(),
                    siteAction.getName(), jobAction.getAmount(), fluidType.getName(), site.getName(),
                    job.getId(), job.getJobSpecificationId());
        }
    }
}
