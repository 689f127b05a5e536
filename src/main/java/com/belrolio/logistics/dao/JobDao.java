/*
 * Reads and writes the local jobs table and keeps the job in progress as an id in the
 * "current_job" pref. Queries are raw SQL built from schema column names. getJobsForShift,
 * getJobCountOnShift and getAssignedJobs select assigned jobs on one truck, leaving out the
 * current job and rows with an end timestamp set; they add an operator condition only when the
 * hauler does not set the operator on jobs. download fetches jobs from the server and saveJobs
 * replaces the table with them. saveJobs then notifies or merges receive timestamps and stores the
 * table's ids in "previous_job_ids" for its next comparison.
 */
package com.belrolio.logistics.dao;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.common.base.Preconditions;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.api.serviceinterface.JobApiService;
import com.belrolio.logistics.background.UploadDataService;
import com.belrolio.logistics.model.Account;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.model.Model;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.operations.JobUtils;
import com.belrolio.logistics.operations.ShiftActions;
import com.belrolio.logistics.operations.SystemStateManager;
import com.belrolio.logistics.ui.util.Clock;
import com.belrolio.logistics.ui.util.NotificationHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import retrofit2.Response;

/**
 * Table access for jobs, held as one lazily created instance reached through getInstance(); the
 * "current_job" pref holds the id of the job in progress, with 0 meaning none.
 */
public class JobDao extends ModelTable<Job> {

    private static final String TAG = JobDao.class.getSimpleName();
    private static JobDao instance;

    /**
     * Set by the injection in the constructor, and fetched again from the API component before
     * each upload in uploadJob.
     */
    @Inject
    JobApiService jobApiService;

    private JobDao() {
        // Passes the table name, its create statement, the id column and the full column list to
        // the shared table base.
        super("jobs", DatabaseSchema.Jobs.CREATE_TABLE_SQL,
                DatabaseSchema.Jobs.JobColumns.ID.getColumnName(),
                DatabaseSchema.Jobs.JobColumns.getAllColumnNames());
        // Injection runs inside construction, so jobApiService is assigned before getInstance
        // returns the instance.
        Injector.getApiComponent().inject(this);
    }

    /**
     * Returns the shared instance, creating it on first call; the check is synchronized, so two
     * threads calling it first at once share one.
     */
    public static synchronized JobDao getInstance() {
        if (instance == null) {
            instance = new JobDao();
        }
        return instance;
    }

    @Override
    public Job fromCursor(Cursor cursor) {
        return jobFromCursor(cursor);
    }

    public Job jobFromCursor(Cursor cursor) {
        return new Job(cursor);
    }


    /**
     * Returns assigned jobs on truckId whose scheduled window spans shiftStartTime, using the
     * conditions from buildJobsWhereClause. The read runs in a transaction that is marked
     * successful only after the loop ends. Any exception is logged and reported, and the jobs
     * collected so far are returned, so the list may be empty or partial.
     */
    public List<Job> getJobsForShift(long shiftStartTime, long operatorId, long truckId) {
        SQLiteDatabase db = ShaleApplication.getInstance().getDatabase();
        Cursor c = null;
        db.beginTransaction();
        List<Job> jobs = new ArrayList<>(20);
        try {
            c = db.rawQuery("SELECT * FROM " + tableName +
                    " where " + buildJobsWhereClause(shiftStartTime, operatorId, truckId), null);
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // adds nothing.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                jobs.add(new Job(c));
                c.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            // Ending the transaction in finally closes it even after an exception; it is then
            // rolled back because setTransactionSuccessful was not reached.
            db.endTransaction();
        }
        // Jobs are marked read only after the cursor and transaction are closed, including when
        // the query failed part way.
        JobUtils.markJobsRead(jobs);
        return jobs;
    }

    /**
     * Counts rows with the same filter as getJobsForShift, but evaluated at the current clock time
     * instead of a shift start, so it counts assigned jobs whose window covers now. Returns 0 when
     * off shift or when the query throws.
     */
    public int getJobCountOnShift() {
        int count = 0;
        if (!SystemStateManager.getSystemState().isOnShift()) return count;

        Truck currentTruck = TruckRepository.getInstance().getCurrentTruck();
        // With no current truck, truckId stays 0, so only rows whose truck id is 0 are counted.
        long truckId = 0;
        if (currentTruck != null) {
            truckId = currentTruck.getId();
        }

        long currentTime = Clock.now();

        SQLiteDatabase db = ShaleApplication.getInstance().getDatabase();
        Cursor c = null;
        try {
            long operatorId = AccountDao.getInstance().getCurrentOperatorId();
            c = db.rawQuery("SELECT count(*) as count FROM " + tableName +
                    " where " + buildJobsWhereClause(currentTime, operatorId, truckId), null);
            c.moveToFirst();

            // The count is read through the "count" alias given in the SELECT.
            count = c.getInt(c.getColumnIndex("count"));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Returns Job.NO_JOB when the pref holds 0. If the stored id is set but getJobById returns
     * null, the stale id is dropped and NO_JOB is returned. On success, the job carries the
     * completed action ids kept in a separate pref.
     */
    public Job getCurrentJob() {
        long currentJobId = getLongPref("current_job");
        Job job;
        if (currentJobId == 0L) {
            job = Job.NO_JOB;
        } else {
            job = getJobById(currentJobId);
            // Resetting the pref to 0 here means later calls take the NO_JOB branch without
            // querying again.
            if (job == null) {
                setLongPref("current_job", 0L);
                // The operator is reset to the no-operator account only for haulers whose operator
                // is set on the job.
                if (AccountDao.getInstance().getCurrentHauler().isAccountOperatorSetOnJob()) {
                    AccountDao.getInstance().setCurrentOperatorId(Account.NO_ACCOUNT_OPERATOR.getId());
                }
                NotificationHelper.cancelJobNotification(ShaleApplication.getInstance());
                // The "job_task_action" broadcast tells local listeners that the current job was
                // dropped.
                LocalBroadcastManager.getInstance(ShaleApplication.getInstance()).sendBroadcast(new Intent("job_task_action"));
                job = Job.NO_JOB;
            } else {
                // Completed action ids live in a pref, not in the row, and are copied onto the job
                // on every read; setCurrentJob empties that pref.
                job.setCompletedJobActionIds(getStringPref("current_job_action_completed_key"));
            }
        }
        return job;
    }



    /**
     * Fetches jobs updated since lastUpdated and scheduled to end from now on, with status started,
     * assigned, canceled or closed, filtered by truck when one is set. Returns null on a non-200
     * reply or an IOException, so callers must tell null apart from an empty list.
     */
    @Override
    public List<Job> download(int offset, long lastUpdated, int limit) {
        // truckId is sent only when a current truck exists; otherwise the server request has no
        // truck filter.
        Map<String, String> params = new HashMap();
        Truck truck = TruckRepository.getInstance().getCurrentTruck();
        if (truck != null) {
            params.put("truckId", String.valueOf(truck.getId()));
        }
        List<Job> jobs;
        try {
            Response<List<Job>> response = jobApiService.getJobs(lastUpdated,
                    Clock.now(),
                    Job.Status.STARTED.getStatusCode() + "," + Job.Status.ASSIGNED.getStatusCode() + "," +
                            Job.Status.CANCELED.getStatusCode() + "," + Job.Status.CLOSED.getStatusCode(),
                    params).execute();
            // Only 200 gives a list; any other code, including other 2xx codes, yields null.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                jobs = response.body();
            } else {
                jobs = null;
                // The raw response may be null, so it is logged only when present.
                if (response.raw() != null) {
                    Log.e(TAG, response.raw().toString());
                    Crashlytics.log(response.raw().toString());
                }
                Log.d(TAG, "Response Code: " + response.code());
                Crashlytics.logException(new Exception("Response Code: " + response.code()));
            }
        } catch (IOException e) {
            // Only IOException is caught; any other exception from the call reaches the caller.
            Log.e(TAG, "Error downloading " + "Jobs.", e);
            Crashlytics.log("Error downloading " + "Jobs.");
            Crashlytics.logException(e);
            jobs = null;
        }
        return jobs;
    }

    /**
     * Looks up one row by primary key and builds the job from the first row. Any exception while
     * querying or building is logged and reported, and null is returned, which getCurrentJob
     * treats as the job being gone.
     */
    public Job getJobById(long jobId) {
        Cursor cursor = null;
        try {
            cursor = ShaleApplication.getInstance().getDatabase().rawQuery("SELECT * FROM " + tableName
                    + " where " + idColumn + " = " + jobId, null);
            cursor.moveToFirst();
            return jobFromCursor(cursor);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Crashlytics.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns each distinct job specification id in the table. If a read fails part way, the ids
     * gathered so far are returned.
     */
    public List<Long> getJobSpecificationIds() {
        Cursor c = null;
        List<Long> jobSpecificationIds = new ArrayList<>();
        try {
            c = ShaleApplication.getInstance().getDatabase().rawQuery("SELECT distinct(" +
                    DatabaseSchema.Jobs.JobColumns.JOB_SPECIFICATION_ID.getColumnName() + ") FROM " + tableName + ";", null);
            if (c != null) {
                // A fresh cursor sits before the first row, so moveToNext alone visits each row
                // once.
                while (c.moveToNext()) {
                    jobSpecificationIds.add(c.getLong(0));
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return jobSpecificationIds;
    }

    public Long getStartShiftDistance() {
        return getLongPref("current_job_start_shift_distance_key");
    }

    /**
     * Returns assigned jobs on truckId that are scheduled to start after shiftStartTime.
     * getJobsForShift instead requires the window to span that time. Otherwise the conditions
     * match: the current job and rows with an end timestamp set are left out. The operator
     * condition is added only when the hauler does not set the operator on jobs and operatorId is
     * not the no-operator id.
     */
    public List<Job> getAssignedJobs(final long shiftStartTime, long operatorId, long truckId) {
        Cursor c = null;

        SQLiteDatabase db = ShaleApplication.getInstance().getDatabase();
        db.beginTransaction();
        List<Job> jobs = new ArrayList<>(20);
        try {
            c = db.rawQuery("SELECT * FROM " + tableName +
                    " where " + DatabaseSchema.Jobs.JobColumns.STATUS.getColumnName() + " = '" +
                    Job.Status.ASSIGNED.getStatusCode() + "'" +
                    " AND " + DatabaseSchema.Jobs.JobColumns.TRUCK_ID.getColumnName() + " = " + truckId +
                    (!AccountDao.getInstance().getCurrentHauler().isAccountOperatorSetOnJob() && operatorId != Account.NO_ACCOUNT_OPERATOR.getId() ? (
                            " AND " + DatabaseSchema.Jobs.JobColumns.OPERATOR_ID.getColumnName() + " = " + operatorId) : "") +
                    " AND " + idColumn + " != " + getLongPref("current_job") +
                    " AND " + DatabaseSchema.Jobs.JobColumns.SCHEDULED_START_TIMESTAMP.getColumnName() + " > " + shiftStartTime +
                    endTimestampNotSetClause(), null);
            if (c != null) {
                while (c.moveToNext()) {
                    jobs.add(new Job(c));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
        }
        // Marking happens after the transaction ends, as in getJobsForShift.
        JobUtils.markJobsRead(jobs);
        return jobs;
    }

    /**
     * Goes through getCurrentJob, so a stale current_job pref is cleared as a side effect of this
     * check.
     */
    public boolean hasCurrentJob() {
        return !getCurrentJob().equals(Job.NO_JOB);
    }


    /**
     * Deletes rows whose status is canceled, completed or closed, or whose end timestamp is above
     * 0, in one statement. For example, an assigned row with end timestamp 5 is deleted. A failure
     * is logged, reported and rolled back.
     */
    public void deleteFinishedJobs() {
        SQLiteDatabase db = ShaleApplication.getInstance().getDatabase();
        db.beginTransaction();
        try {
            final String status = DatabaseSchema.Jobs.JobColumns.STATUS.getColumnName();

            db.execSQL("DELETE FROM " + tableName + " WHERE " +
                    status + " IN ('" +
                    Job.Status.CANCELED.getStatusCode() + "','" +
                    Job.Status.COMPLETED.getStatusCode() + "','" +
                    Job.Status.CLOSED.getStatusCode() + "') OR " +
                    DatabaseSchema.Jobs.JobColumns.END_TIMESTAMP.getColumnName() + " > 0;");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Crashlytics.logException(e);
        } finally {
            db.endTransaction();
        }
    }

    public void deleteJobsEndingBefore(long time) {
        SQLiteDatabase db = ShaleApplication.getInstance().getDatabase();
        db.beginTransaction();
        try {
            // The excluded id comes from getCurrentJob, which may clear a stale current_job pref
            // before the delete runs.
            db.execSQL("DELETE FROM " + tableName + " WHERE " +
                    DatabaseSchema.Jobs.JobColumns.SCHEDULED_END_TIMESTAMP.getColumnName() + " < " +
                    time +
                    " AND " + DatabaseSchema.Jobs.JobColumns.ID.getColumnName() + " != '" +
                    getInstance().getCurrentJob().getId() + "';");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Crashlytics.logException(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only resets the pref; unlike the stale path in getCurrentJob, it leaves the operator, the
     * notification and the broadcasts untouched.
     */
    public void clearCurrentJob() {
        setLongPref("current_job", 0L);
    }

    @Override
    public synchronized void recreateTable() {
        SQLiteDatabase db = null;
        try {
            db = ShaleApplication.getInstance().getDatabase();
            db.execSQL("delete from " + tableName + " where " + DatabaseSchema.Jobs.JobColumns.DISPATCH_ID.getColumnName() + " != -1");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Emptying the completed-action pref keeps actions recorded for an earlier job off the new
     * one.
     */
    public void setCurrentJob(Job job) {
        setLongPref("current_job", job.getId());
        setStringPref("current_job_action_completed_key", "");
    }

    public void setStartShiftDistance(Long distance) {
        setLongPref("current_job_start_shift_distance_key", distance);
    }


    /**
     * Replaces the table with the jobs marked received, and returns the result of that
     * replacement. On shift with a non-empty list, an empty previous_job_ids shows the new-jobs
     * notification, plural for more than one job, and merges no timestamps. Otherwise the receive
     * timestamp of each job not in the old list is merged. Then previous_job_ids is rewritten from
     * the table, on or off shift, and the job-actions-changed broadcast is sent.
     */
    public synchronized boolean saveJobs(List<Job> jobs) {
        boolean ret = replaceAll(JobUtils.markJobsReceived(jobs));
        if (ShiftActions.isOnShift() && jobs.size() > 0) {
            String previousJobIds = getPreviousJobIds();
            if (previousJobIds.isEmpty()) {
                //This is the first notification for this shift, so show the notification and don't record the receive date
                NotificationHelper.showNewJobsNotification(ShaleApplication.getInstance(),
                        jobs.size() > 1);
            } else {
                // Wrapping in commas makes the substring test match whole ids: with "12,34"
                // stored, id 3 checks ",3," against ",12,34," and counts as new, while id 34
                // matches.
                previousJobIds = "," + previousJobIds + ",";
                Map<String, Long> receivedJobs = new HashMap<>();
                long numNewJobs = 0;
                for (Job job : jobs) {
                    if (!previousJobIds.contains("," + job.getId() + ",")) {
                        numNewJobs++;
                        receivedJobs.put(job.getId() + "", job.getReceiveTimestamp());
                    }
                }
                if (numNewJobs > 0) {
                    //New jobs have been found; record their receive timestamps.
                    JobUtils.mergeReceiveTimestamps(receivedJobs);
                }
            }
        }

        // The ids come from the table after replacement, so the pref reflects what was stored. The
        // HashSet drops duplicates and leaves the order unspecified, which the comma-wrapped check
        // does not depend on.
        Set<Long> ids = new HashSet<>();
        for (Job job : getAll(null)) {
            ids.add(job.getId());
        }
        setStringPref("previous_job_ids", TextUtils.join(",", ids));

        LocalBroadcastManager.getInstance(ShaleApplication.getInstance()).sendBroadcast(new Intent(Job.AVAILABLE_JOB_ACTIONS_CHANGED));
        return ret;
    }

    private String getPreviousJobIds() {
        return getStringPref("previous_job_ids");
    }

    /**
     * Prunes finished jobs first. Then, if the current job has a row in the table and its status
     * is assigned, it is marked started and uploaded; uploadJob then removes the local copy. The
     * status is set on the object from getCurrentJob, not on the list element.
     */
    public void refreshCurrentJobStatus() {
        deleteFinishedJobs();
        List<Job> jobs = getAll(null);
        Job currentJob = getCurrentJob();
        for (Job job : jobs) {
            if (currentJob.getId() != 0L && currentJob.getId() == job.getId()
                    && currentJob.getJobStatus().equals(Job.Status.ASSIGNED)) {
                currentJob.setJobStatus(Job.Status.STARTED);
                getInstance().uploadJob(currentJob);
            }
        }
    }

    /**
     * Sets readTimestamp on one row by _id in a single statement outside a transaction; failures
     * are logged and reported, not thrown.
     */
    public void updateReadTimestamp(long id, long readTimestamp) {
        try {
            String sql = "update jobs set readTimestamp = " + readTimestamp + " where _id = " + id + ";";
            ShaleApplication.getInstance().getDatabase().execSQL(sql);
            Log.e("JobId updation", "successfully");
        } catch (Exception e) {
            Log.e("JobId updation fail", e.getMessage(), e);
            Crashlytics.logException(e);
        }
    }


    /**
     * Appends jobActionId to the comma-separated list, with no leading comma on the first entry:
     * "" then 7 then 9 gives "7,9". Duplicates are not filtered.
     */
    public void addCompletedJobAction(long jobActionId) {
        String completedIds = getStringPref("current_job_action_completed_key");
        setStringPref("current_job_action_completed_key",
                completedIds + (completedIds.isEmpty() ? "" : ",") + jobActionId);
    }

    /**
     * Example: shiftStartTime 1000, truckId 5, current_job 42, no operator condition. This yields
     * assigned status, truck 5, id != 42, start < 1000, end > 1000 and end timestamp 0. A job
     * scheduled 900–1100 matches; one starting at exactly 1000 does not, because both comparisons
     * are strict.
     */
    private String buildJobsWhereClause(long shiftStartTime, long operatorId, long truckId) {
        return DatabaseSchema.Jobs.JobColumns.STATUS.getColumnName() + " = '" +
                Job.Status.ASSIGNED.getStatusCode() + "'" +
                " AND " + DatabaseSchema.Jobs.JobColumns.TRUCK_ID.getColumnName() + " = " + truckId +
                " AND " + idColumn + " != " + getLongPref("current_job") +
                (!AccountDao.getInstance().getCurrentHauler().isAccountOperatorSetOnJob() && operatorId != Account.NO_ACCOUNT_OPERATOR.getId() ? (
                        " AND " + DatabaseSchema.Jobs.JobColumns.OPERATOR_ID.getColumnName() + " = " + operatorId) : "") +
                " AND " + DatabaseSchema.Jobs.JobColumns.SCHEDULED_START_TIMESTAMP.getColumnName() + " < " + shiftStartTime +
                " AND " + DatabaseSchema.Jobs.JobColumns.SCHEDULED_END_TIMESTAMP.getColumnName() + " > " + shiftStartTime +
                endTimestampNotSetClause();
    }

    /**
     * SQLite treats == like =; rows that pass this check are also untouched by the end-timestamp
     * condition in deleteFinishedJobs.
     */
    private String endTimestampNotSetClause() {
        return " AND " + DatabaseSchema.Jobs.JobColumns.END_TIMESTAMP.getColumnName() + " == 0 ";
    }

    /**
     * A null job throws NullPointerException before anything runs. After handing the job to
     * UploadDataService, the local copy is dropped with remove when the dispatch id is -1 and with
     * delete otherwise; recreateTable also treats -1 dispatch ids apart.
     */
    public void uploadJob(final Job job) {
        Preconditions.checkNotNull(job);

        Injector.getApiComponent().inject(this);

        UploadDataService.uploadJob(job, jobApiService);

        if (job.getDispatchId() == -1) {
            remove(job);
        } else {
            delete(job);
        }
    }
}
