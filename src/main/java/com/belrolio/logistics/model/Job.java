/*
 * Holds one job record, filled from JSON by Gson through the SerializedName fields or from a jobs
 * table row, and written back through getContentValues. A job built from a row also loads the job
 * actions of its job specification. getCurrentJobAction walks that list and skips ids in the
 * completed set, which callers supply through one of the two setCompletedJobActionIds overloads.
 * onSiteAction compares what the driver just did with the current action, and on a match records
 * it through JobDao, sends a local broadcast and writes a truck log entry. The remaining methods
 * turn raw fields into display text: status, scheduled times and elapsed duration.
 */
package com.belrolio.logistics.model;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.annotations.SerializedName;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.dao.DatabaseSchema;
import com.belrolio.logistics.dao.JobActionTable;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.log.JobActionTruckLog;
import com.belrolio.logistics.ui.util.Clock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Job extends AbstractModel {

    /**
     * Shared instance with id 0, zero timestamps, an empty dispatch description and COMPLETED
     * status, and no action list, so its getCurrentJobAction returns null; its setters change it
     * for every holder of the reference.
     */
    public static final Job NO_JOB = new Job(0L, 0L, 0L, "", Status.COMPLETED);
    public static final String AVAILABLE_JOB_ACTIONS_CHANGED = "com.belrolio.logistics.action.JOB_CHANGE";

    /**
     * Kept as the raw status code string, as received or as read from the row, rather than as the
     * enum; getJobStatus maps it back, and setJobStatus stores the code of the given constant.
     */
    @SerializedName("status")
    private String jobStatus;

    @SerializedName("dispatchDescription")
    private String dispatchDescription;

    /**
     * Transient, so Gson neither fills nor writes it; only the Cursor constructor sets it, so a
     * job from JSON or from the other constructors has a null list.
     */
    private transient List<JobAction> jobActionList;

    @SerializedName("startTimestamp")
    private long startTimestampUtc;

    @SerializedName("endTimestamp")
    private long endTimestampUtc;

    @SerializedName("haulerAccountId")
    private long haulerAccountId;

    @SerializedName("operatorAccountId")
    private long operatorAccountId;

    @SerializedName("dispatchId")
    private long dispatchId;

    @SerializedName("jobSpecificationId")
    private long jobSpecificationId;

    @SerializedName("driverName")
    private String driverName;

    @SerializedName("truckId")
    private long truckId;

    @SerializedName("duration")
    private long jobDurationMillis;

    @SerializedName("distance")
    private long metersTraveledOnJob;

    @SerializedName("scheduledStartTimestamp")
    private long scheduledStartTimestampUtc;

    @SerializedName("scheduledEndTimestamp")
    private long scheduledEndTimestampUtc;

    /**
     * Null until one of the setters runs; getCurrentJobAction treats null as no action completed
     * yet.
     */
    private transient Set<Long> completedJobActionIds;


    @SerializedName("requesterEmail")
    private String requesterEmail;

    @SerializedName("requesterName")
    private String requesterName;

    @SerializedName("requesterMobile")
    private String requesterMobile;

    @SerializedName("description")
    private String jobDescription;

    @SerializedName("readTimestamp")
    private long readTimestamp;

    @SerializedName("receiveTimestamp")
    private long receiveTimestamp;

    public long getHaulerAccountId() {
        return haulerAccountId;
    }

    /**
     * Constant names differ from the stored codes, for example ASSIGNED is stored as "SCHEDULED"
     * and STARTED as "IN PROGRESS", so code that compares or persists a status must use
     * getStatusCode and not name().
     */
    public enum Status {
        CANCELED("CANCELLED"),
        CLOSED("CLOSED"),
        ASSIGNED("SCHEDULED"),
        COMPLETED("COMPLETE"),
        MISSED("MISSED"),
        STARTED("IN PROGRESS"),
        /**
         * Empty code, also returned by getJobStatus for any code that matches no constant.
         */
        NONE("");


        private final String status;

        Status(String status) {
            this.status = status;
        }



        public String getStatusCode() {
            return status;
        }
    }

    public Set<Long> getCompletedJobActionIds() {
        return completedJobActionIds;
    }

    /**
     * Every other field stays at zero or null; with a null action list, getCurrentJobAction
     * returns null and onSiteAction does nothing.
     */
    public Job(long id, long created, long updated, String dispatchDescription, Status jobStatus) {
        super(id, created, updated);
        this.jobStatus = jobStatus.getStatusCode();
        this.dispatchDescription = dispatchDescription;
    }

    /**
     * End timestamp, duration, distance, scheduled times and the read and receive timestamps are
     * not taken here and stay at zero.
     */
    public Job(long id, long created, long updated, String dispatchDescription,
               Status jobStatus, long dispatchId, long jobSpecificationId, String driverName,
               long truckId, long startTimestampUtc, long haulerAccountId, long operatorAccountId,
               String requesterEmail, String requesterName, String requesterMobile, String jobDescription) {
        super(id, created, updated);
        this.jobStatus = jobStatus.getStatusCode();
        this.dispatchDescription = dispatchDescription;
        this.dispatchId = dispatchId;
        this.jobSpecificationId = jobSpecificationId;
        this.driverName = driverName;
        this.truckId = truckId;
        this.startTimestampUtc = startTimestampUtc;
        this.haulerAccountId = haulerAccountId;
        this.operatorAccountId = operatorAccountId;
        this.requesterEmail = requesterEmail;
        this.requesterName = requesterName;
        this.requesterMobile = requesterMobile;
        this.jobDescription = jobDescription;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(DatabaseSchema.Jobs.JobColumns.ID.getColumnName(), getId());
        values.put(DatabaseSchema.Jobs.JobColumns.CREATED.getColumnName(), getCreated());
        values.put(DatabaseSchema.Jobs.JobColumns.UPDATED.getColumnName(), getUpdated());
        values.put(DatabaseSchema.Jobs.JobColumns.STATUS.getColumnName(), jobStatus);
        values.put(DatabaseSchema.Jobs.JobColumns.DRIVER_NAME.getColumnName(), driverName);
        values.put(DatabaseSchema.Jobs.JobColumns.START_TIMESTAMP.getColumnName(), getStartTimestampUtc());
        values.put(DatabaseSchema.Jobs.JobColumns.END_TIMESTAMP.getColumnName(), getEndTimestampUtc());
        values.put(DatabaseSchema.Jobs.JobColumns.TRUCK_ID.getColumnName(), truckId);
        values.put(DatabaseSchema.Jobs.JobColumns.OPERATOR_ID.getColumnName(), getOperatorAccountId());
        values.put(DatabaseSchema.Jobs.JobColumns.HAULER_ID.getColumnName(), haulerAccountId);
        values.put(DatabaseSchema.Jobs.JobColumns.DISPATCH_ID.getColumnName(), getDispatchId());
        values.put(DatabaseSchema.Jobs.JobColumns.JOB_SPECIFICATION_ID.getColumnName(), getJobSpecificationId());
        values.put(DatabaseSchema.Jobs.JobColumns.DURATION.getColumnName(), getJobDurationMillis());
        values.put(DatabaseSchema.Jobs.JobColumns.DISTANCE.getColumnName(), metersTraveledOnJob);
        values.put(DatabaseSchema.Jobs.JobColumns.SCHEDULED_START_TIMESTAMP.getColumnName(), getScheduledStartTimestampUtc());
        values.put(DatabaseSchema.Jobs.JobColumns.SCHEDULED_END_TIMESTAMP.getColumnName(), scheduledEndTimestampUtc);
        values.put(DatabaseSchema.Jobs.JobColumns.REQUESTER_EMAIL.getColumnName(), requesterEmail);
        values.put(DatabaseSchema.Jobs.JobColumns.REQUESTER_NAME.getColumnName(), requesterName);
        values.put(DatabaseSchema.Jobs.JobColumns.REQUESTER_MOBILE.getColumnName(), requesterMobile);
        values.put(DatabaseSchema.Jobs.JobColumns.DESCRIPTION.getColumnName(), jobDescription);
        values.put(DatabaseSchema.Jobs.JobColumns.READ_TIMESTAMP.getColumnName(), readTimestamp);
        values.put(DatabaseSchema.Jobs.JobColumns.RECEIVE_TIMESTAMP.getColumnName(), receiveTimestamp);
        values.put(DatabaseSchema.Jobs.JobColumns.DISPATCH_DESCRIPTION.getColumnName(), dispatchDescription);
        return values;
    }

    /**
     * Reads the cursor's current row; getColumnIndexOrThrow throws IllegalArgumentException if any
     * listed column is missing from the query projection.
     */
    public Job(Cursor c) {

        super(c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.ID.getColumnName())),
                c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.CREATED.getColumnName())),
                c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.UPDATED.getColumnName())));
        this.jobStatus = c.getString(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.STATUS.getColumnName()));
        this.driverName = c.getString(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.DRIVER_NAME.getColumnName()));
        this.startTimestampUtc = c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.START_TIMESTAMP.getColumnName()));
        this.endTimestampUtc = c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.END_TIMESTAMP.getColumnName()));
        this.truckId = c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.TRUCK_ID.getColumnName()));
        this.operatorAccountId = c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.OPERATOR_ID.getColumnName()));
        this.haulerAccountId = c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.HAULER_ID.getColumnName()));
        this.dispatchId = c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.DISPATCH_ID.getColumnName()));
        this.jobSpecificationId = c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.JOB_SPECIFICATION_ID.getColumnName()));
        this.jobDurationMillis = c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.DURATION.getColumnName()));
        this.metersTraveledOnJob = c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.DISTANCE.getColumnName()));
        this.scheduledStartTimestampUtc = c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.SCHEDULED_START_TIMESTAMP.getColumnName()));
        this.scheduledEndTimestampUtc = c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.SCHEDULED_END_TIMESTAMP.getColumnName()));
        this.requesterEmail = c.getString(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.REQUESTER_EMAIL.getColumnName()));
        this.requesterName = c.getString(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.REQUESTER_NAME.getColumnName()));
        this.requesterMobile = c.getString(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.REQUESTER_MOBILE.getColumnName()));
        this.jobDescription = c.getString(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.DESCRIPTION.getColumnName()));
        this.readTimestamp = c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.READ_TIMESTAMP.getColumnName()));
        this.receiveTimestamp = c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.RECEIVE_TIMESTAMP.getColumnName()));
        this.dispatchDescription = c.getString(c.getColumnIndexOrThrow(DatabaseSchema.Jobs.JobColumns.DISPATCH_DESCRIPTION.getColumnName()));
        // Must run after jobSpecificationId is assigned above, since the lookup is keyed by it; it
        // calls JobActionTable once for each job read.
        this.jobActionList = JobActionTable.getInstance().getJobActionsBySpec(this.jobSpecificationId);
    }

    /**
     * Zero means no scheduled start and gives an empty string; otherwise the pattern prints the
     * literal word Start, month/day and a 12-hour time with an AM/PM marker, in the default locale
     * and time zone.
     */
    public String getScheduledStartTimeFormattedString() {
        if (scheduledStartTimestampUtc == 0L) {
            return "";
        }

        SimpleDateFormat format = new SimpleDateFormat("'Start' MM/dd 'at' hh:mma");
        return format.format(new Date(scheduledStartTimestampUtc));
    }

    /**
     * Same rules as the start text: zero gives an empty string, and otherwise the time is prefixed
     * with the literal word Ends.
     */
    public String getScheduledEndTimeFormattedString() {
        if (scheduledEndTimestampUtc == 0L) {
            return "";
        }

        SimpleDateFormat format = new SimpleDateFormat("'Ends' MM/dd 'at' hh:mma");
        return format.format(new Date(scheduledEndTimestampUtc));
    }

    /**
     * Measures from the actual start to Clock.now(), not to the end timestamp; for example, a
     * start 7,500,000 ms ago is 125 whole minutes, giving 2 hours and 5 minutes, so "2 hr 5 min",
     * while 45 minutes gives "45 min" with no hour part.
     */
    public String getDurationText() {
        if (startTimestampUtc != 0L) {
            long durationMillis = Clock.now() - startTimestampUtc;
            long minutes = durationMillis / 60000;
            long hours = minutes / 60;
            minutes = minutes % 60;
            return ((hours > 0) ? (hours + " hr ") : "") + minutes + " min";
        }

        // With no start recorded, the text always includes the hour part, unlike the elapsed case.
        return "0 hr 0 min";
    }

    public String getTitle() {
        return "jobId#" + getId();
    }

    public List<JobAction> getJobActionList() {
        return jobActionList;
    }

    public long getStartTimestampUtc() {
        return startTimestampUtc;
    }

    public long getEndTimestampUtc() {
        return endTimestampUtc;
    }

    public long getDispatchId() {
        return dispatchId;
    }

    public long getJobSpecificationId() {
        return jobSpecificationId;
    }

    public void setJobSpecificationId(long jobSpecificationId) {
        this.jobSpecificationId = jobSpecificationId;
    }

    public long getOperatorAccountId() {
        return operatorAccountId;
    }

    public void setDispatchId(long dispatchId) {
        this.dispatchId = dispatchId;
    }

    /**
     * Linear scan over the constants by code; a null or unknown stored code matches none and
     * yields NONE.
     */
    public Status getJobStatus() {
        for (Status status : Status.values()) {
            if (status.getStatusCode().equals(jobStatus)) {
                return status;
            }
        }

        return Status.NONE;
    }

    public long getJobDurationMillis() {
        return jobDurationMillis;
    }

    public void setTruckId(long truckId) {
        this.truckId = truckId;
    }

    public long getScheduledStartTimestampUtc() {
        return scheduledStartTimestampUtc;
    }

    public long getScheduledEndTimestampUtc(){
        return scheduledEndTimestampUtc;
    }

    public long getTruckId() {
        return truckId;
    }

    /**
     * Returns the first action, in list order, whose id is not in the completed set; for example,
     * actions with ids 7 then 9 and a completed set of {7} give the action with id 9. It returns
     * null when the list is null or every action is completed.
     */
    public JobAction getCurrentJobAction() {
        if (jobActionList != null) {
            for (JobAction jobAction : getJobActionList()) {
                if (getCompletedJobActionIds() == null || !getCompletedJobActionIds().contains(jobAction.getId())) {
                    return jobAction;
                }
            }
        }

        return null;
    }

    /**
     * Only the current action can be completed; a site action that matches a later action in the
     * list is ignored. siteAction and selectedFluidType are dereferenced whenever a current action
     * exists, and nearSite only when the action's site id is 1 or more.
     */
    public void onSiteAction(SiteAction siteAction, FluidType selectedFluidType, Site nearSite) {
        JobAction currentJobAction = getCurrentJobAction();

        if (currentJobAction != null &&
                currentJobAction.getSiteActionId() == siteAction.getId() &&
                currentJobAction.getFluidTypeId() == selectedFluidType.getId() &&
                (currentJobAction.getSiteId() < 1 || (currentJobAction.getSiteId() == nearSite.getId())) // A site ID below one matches any site
                ) {
            // Recording goes through JobDao and does not change this object's
            // completedJobActionIds; the broadcast and the log entry follow the recording step.
            JobDao.getInstance().addCompletedJobAction(currentJobAction.getId());
            LocalBroadcastManager.getInstance(ShaleApplication.getInstance()).sendBroadcast(new Intent("job_task_action"));
            JobActionTruckLog.createLog(JobActionTruckLog.LogType.JOB_ACTION, this, currentJobAction, selectedFluidType, siteAction, nearSite);
        }
    }

    public void setJobDurationMillis(long jobDurationMillis) {
        this.jobDurationMillis = jobDurationMillis;
    }

    public void setMetersTraveledOnJob(long metersTraveledOnJob) {
        this.metersTraveledOnJob = metersTraveledOnJob;
    }

    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }

    public void setRequesterEmail(String requesterEmail) {
        this.requesterEmail = requesterEmail;
    }

    public void setRequesterMobile(String requesterMobile) {
        this.requesterMobile = requesterMobile;
    }

    public void setRequesterName(String requesterName) {
        this.requesterName = requesterName;
    }

    public void setStartTimestampUtc(long startTimestampUtc) {
        this.startTimestampUtc = startTimestampUtc;
    }

    public void setEndTimestampUtc(long endTimestampUtc) {
        this.endTimestampUtc = endTimestampUtc;
    }

    public void setHaulerAccountId(long haulerAccountId) {
        this.haulerAccountId = haulerAccountId;
    }

    public void setOperatorAccountId(long operatorAccountId) {
        this.operatorAccountId = operatorAccountId;
    }

    public void setJobStatus(Status jobStatus) {
        this.jobStatus = jobStatus.getStatusCode();
    }

    public void setReadTimestamp(long readTimestamp) {
        this.readTimestamp = readTimestamp;
    }

    public void setReceiveTimestamp(long receiveTimestamp) {
        this.receiveTimestamp = receiveTimestamp;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setCompletedJobActionIds(Set<Long> completedJobActionIds) {
        this.completedJobActionIds = completedJobActionIds;
    }

    public long getReadTimestamp() {
        return readTimestamp;
    }

    /**
     * Replaces the set with the parsed ids, for example "3,12" gives {3, 12}; an empty string
     * leaves the existing set as it was. Long.parseLong throws NumberFormatException on a blank or
     * non-numeric piece, such as one caused by spaces after a comma.
     */
    public void setCompletedJobActionIds(String commaSeparatedIds) {
        if (!commaSeparatedIds.isEmpty()) {
            String[] ids = commaSeparatedIds.split(",");

            Set<Long> completedJobActionIds = new HashSet<>();

            for (String id : ids) {
                completedJobActionIds.add(Long.parseLong(id));
            }
            this.completedJobActionIds = completedJobActionIds;
        }
    }

    public long getReceiveTimestamp() {
        return receiveTimestamp;
    }

    /**
     * Status prints as the code of the parsed constant, so an unknown stored code prints as empty;
     * the start and end times print as raw millisecond values.
     */
    @Override
    public String toString() {
        return "Job Name: " + getTitle() +
                "\nJob Status: " + getJobStatus().getStatusCode() +
                "\nJob Description: " + getDispatchDescription() +
                "\nStart Time: " + getStartTimestampUtc() +
                "\nEnd Time: " + getEndTimestampUtc() +
                "\nTruck ID: " + truckId;
    }

    public String getDispatchDescription() {
        return dispatchDescription;
    }

    public String getRequesterEmail() {
        return requesterEmail;
    }

    public String getRequesterName() {
        return requesterName;
    }

    public String getRequesterMobile() {
        return requesterMobile;
    }

    public String getJobDescription() {
        return jobDescription;
    }
}
