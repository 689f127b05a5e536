/*
 * Stores job actions in the local job_action table through one shared ModelTable instance and
 * fetches them from the job API. download collects the job specification ids known to JobDao,
 * sends them as one comma-separated list and returns the API result. getJobActionsBySpec reads one
 * specification's actions straight from the application database. The API service field is
 * injected at the start of each download, so it stays unset until the first download runs.
 */
package com.belrolio.logistics.dao;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.api.serviceinterface.JobApiService;
import com.belrolio.logistics.model.JobAction;
import com.belrolio.logistics.model.Model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class JobActionTable extends  ModelTable<JobAction> {

    private static final  JobActionTable INSTANCE = new JobActionTable();

    private static final String TAG = JobActionTable.class.getCanonicalName();

    private JobActionTable() {
        super(  "job_action", DatabaseSchema.JobActions.CREATE_TABLE_SQL,
                DatabaseSchema.JobActions.JobActionColumns.ID.getColumnName(),
                DatabaseSchema.JobActions.JobActionColumns.getAllColumnNames() );
    }

    /**
     * Stays null until download triggers injection.
     */
    @Inject
    JobApiService apiService;

    @Override
    public JobAction fromCursor(Cursor c) {
        return toJobAction(c);
    }

    public JobAction toJobAction(Cursor cursor){
        return new JobAction(cursor);
    }

    /**
     * Downloads the job actions of all job specifications stored locally.
     * @return the job actions downloaded from the API, or null on failure, which the caller takes
     * as a failed download that keeps the stored job actions.
     */
    @Override
    public List<JobAction> download(int offset, long lastUpdated, int limit) {
        Injector.getApiComponent().inject(this);
        List<Long> jobSpecificationIds = JobDao.getInstance().getJobSpecificationIds();
        List<JobAction> jobActions;
        // With no specifications this returns an empty list and makes no network call. That
        // differs from the null that marks a failed request.
        if(jobSpecificationIds.size() == 0){
            jobActions = new ArrayList<>();
        } else {
            // For example, ids 4 and 9 become the single query value "4,9".
            String ids = TextUtils.join(",", jobSpecificationIds);
            try {
                // body() is null on an unsuccessful HTTP response; an IOException gives null as
                // well.
                jobActions = apiService.getJobActionList(ids).execute().body();
            } catch (IOException e) {
                e.printStackTrace();
                jobActions =  null;
            }
        }
        return jobActions;
    }

    /**
     * Returns the job actions of a job specification, sorted by ordering and creation time.
     */
    public List<JobAction> getJobActionsBySpec(long jobSpecId) {
        List<JobAction> jobActions = new ArrayList<>();
        Cursor cursor = null;
        try {
            // jobSpecId is a long, so concatenating it into the SQL yields only digits and
            // possibly a minus sign. Rows sort by ordering first, then by created to break ties.
            cursor = ShaleApplication.getInstance().getDatabase().rawQuery(
                    "SELECT *  FROM " + tableName +
                            " where " + DatabaseSchema.JobActions.JobActionColumns.JOB_SPEC_ID.getColumnName()
                            + " = " + jobSpecId
                            + " order by "
                            + DatabaseSchema.JobActions.JobActionColumns.ORDERING.getColumnName() + "," +
                            DatabaseSchema.JobActions.JobActionColumns.CREATED.getColumnName() + " asc ;",
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    jobActions.add(new JobAction(cursor));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Crashlytics.logException(e);

        }  finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return jobActions;
    }

    public static JobActionTable getInstance() {
        return INSTANCE;
    }
}
