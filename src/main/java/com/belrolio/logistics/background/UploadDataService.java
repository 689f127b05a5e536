/*
 * Uploads locally stored driving data to the server each time the service is started: site visits,
 * jobs, job read and receive timestamps, waypoints, routes, shifts and truck logs. onHandleIntent
 * checks authorization, runs uploadData and then sends a local broadcast; uploadData runs the
 * steps in a fixed order once a logged-in user is confirmed. Each step reads its local store,
 * posts through a ShaleApiWrapper and removes only what the server accepted, so rejected records
 * stay for the next run. selectSiteVisitsToSend, uploadJob and getLastUploadDate are public static
 * helpers usable without an instance.
 */
package com.belrolio.logistics.background;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.renderscript.RSInvalidStateException;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.AsyncTaskCompat;
import android.text.format.DateUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.api.injector.ShaleApiWrapper;
import com.belrolio.logistics.api.serviceinterface.JobApiService;
import com.belrolio.logistics.api.util.Batch;
import com.belrolio.logistics.dao.LogRepository;
import com.belrolio.logistics.dao.ModelTable;
import com.belrolio.logistics.dao.RouteDao;
import com.belrolio.logistics.dao.ShiftDao;
import com.belrolio.logistics.dao.SiteVisitRepository;
import com.belrolio.logistics.dao.WaypointDao;
import com.belrolio.logistics.location.JobCompletionStore;
import com.belrolio.logistics.log.DrivingTruckLog;
import com.belrolio.logistics.log.MessageUtil;
import com.belrolio.logistics.log.SiteTruckLog;
import com.belrolio.logistics.log.TruckLog;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.model.JobReadOrReceiveTimestampMaps;
import com.belrolio.logistics.model.Model;
import com.belrolio.logistics.model.Route;
import com.belrolio.logistics.model.Shift;
import com.belrolio.logistics.model.SiteVisit;
import com.belrolio.logistics.operations.CurrentUser;
import com.belrolio.logistics.operations.JobUtils;
import com.belrolio.logistics.operations.PrefsStore;
import com.belrolio.logistics.operations.ResponseCodes;
import com.belrolio.logistics.operations.ResponseLogger;
import com.belrolio.logistics.operations.ShiftActions;
import com.belrolio.logistics.ui.util.AuthorizationHelper;
import com.belrolio.logistics.ui.util.Clock;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Response;

public class UploadDataService extends IntentService {

    /**
     * These static uploaders are shared by every instance, and each takes at most its batch size
     * per run: 300 truck logs, 10 routes, 10 shifts.
     */
    private static final ModelUploader<TruckLog> truckLogUploader = new ModelUploader<>(LogRepository.getInstance(), 300);
    private static final ModelUploader<Route> routeUploader = new ModelUploader<>(RouteDao.getInstance(), 10);
    private static final ModelUploader<Shift> shiftUploader = new ModelUploader<>(ShiftDao.getInstance(), 10);

    private static final String TAG = UploadDataService.class.getSimpleName();

    /**
     * Set by the API component in onCreate; only uploadLatestJob reads it.
     */
    @Inject
    ApiManager apiManager;

    public UploadDataService() {
        super("UploadGeneratedDataService");
    }

    @Override
    public void onCreate() {
        // Injection happens first so apiManager is set before any intent reaches onHandleIntent.
        Injector.getApiComponent().inject(this);
        super.onCreate();
    }

    private synchronized void uploadData() {

        Log.d(TAG, "Upload Data Service started....");

        ShaleApiWrapper apiWrapper = new ShaleApiWrapper();

        // The time is saved before the user check, so a run that stops for lack of a user still
        // updates the value getLastUploadDate returns.
        updateLastUploadTime();

        if (!CurrentUser.isUserLoggedIn()) {
            Log.e(TAG, "Upload stopped because no User exists!");
            Crashlytics.log("Upload stopped because no User exists!");
            Crashlytics.logException(new RSInvalidStateException("No Current User exists!"));
            return;
        }

        // The image upload runs in its own service; it is started only when not already running,
        // and this method does not wait for it.
        startUploadImageService();

        // Redundant truck logs are pruned before any upload, so the later truckLogUploader pass
        // never sends them.
        removeRedundantTruckLogs();
        uploadSiteVisits(apiWrapper);
        // uploadLatestJob hands the newest offline job to apiManager; uploadJobs then sends the
        // queue kept in JobCompletionStore.
        uploadLatestJob(apiWrapper);
        uploadJobs(apiWrapper);

        uploadJobTimestamps(apiWrapper);
        // Waypoint upload starts at call 0 of its bounded recursion.
        uploadWaypoints(apiWrapper, 0);

        // Each uploader removes only the models the server accepted; the order here is routes,
        // shifts, then truck logs.
        routeUploader.uploadModels(apiWrapper);
        shiftUploader.uploadModels(apiWrapper);
        truckLogUploader.uploadModels(apiWrapper);

        Log.i(TAG, "Upload Data Service completed...");

    }

    /**
     * Merges adjacent mergeable visits into the first of each run, then picks the ones ready to
     * send. The input list is changed in place: the absorbed visits leave it. Visits that are
     * ready but too short are deleted from the repository.
     */
    public static List<SiteVisit> selectSiteVisitsToSend(List<SiteVisit> siteVisits) {
        Preconditions.checkNotNull(siteVisits);
        List<SiteVisit> toSend = new ArrayList<>();

        if (!siteVisits.isEmpty()) {
            // Example: for visits A, B, C where A can merge B but not C, A absorbs B, C starts a
            // new run, and the list ends as A, C.
            SiteVisit absorbingVisit = siteVisits.get(0);
            List<SiteVisit> absorbed = new ArrayList<>();
            // Visits are compared in list order: absorbingVisit keeps absorbing later visits until
            // one cannot merge, and that one starts the next run.
            for (int i = 1; i < siteVisits.size(); i++) {
                SiteVisit nextVisit = siteVisits.get(i);
                if (absorbingVisit.canMerge(nextVisit)) {
                    absorbingVisit.merge(nextVisit);
                    absorbed.add(nextVisit);
                } else {
                    absorbingVisit = nextVisit;
                }
            }
            // An absorbed visit travels inside the visit that absorbed it.
            siteVisits.removeAll(absorbed);

            // Short visits are gathered first so the repository removal happens once, after the
            // loop.
            List<SiteVisit> toSendButTooSmall = new ArrayList<>();
            for (SiteVisit candidateVisit : siteVisits) {
                // A visit counts as ready when it is old enough to take no more merges, or off
                // shift, when no later visit can come, whatever its age.
                if (candidateVisit.isOldEnoughToSend() || !ShiftActions.isOnShift()) {
                    if (candidateVisit.isLongEnoughToSend()) {
                        toSend.add(candidateVisit);
                    } else {
                        toSendButTooSmall.add(candidateVisit);
                    }
                }
            }

            // This removal is final: such a visit is neither sent nor kept for a later run.
            SiteVisitRepository.getInstance().removeAll(toSendButTooSmall);
        } else {
            toSend = new ArrayList<>();
        }

        // The result is always a fresh list; visits that are not ready are neither returned nor
        // removed, so they stay in the repository.
        return toSend;
    }

    /**
     * With no upload recorded, the default 0 yields the Unix epoch.
     */
    public static Date getLastUploadDate() {
        return new Date(PrefsStore.getLongPref("Upload_Data_Service_Updated", 0L));
    }

    /**
     * Runs the upload on AsyncTask's parallel executor and returns at once; the outcome is
     * reported later through MessageUtil on the main thread.
     */
    public static synchronized void uploadJob(Job job, JobApiService jobApiService) {
        Preconditions.checkNotNull(job);
        AsyncTaskCompat.executeParallel(new JobUploadTask(jobApiService), job);
    }

    private static class JobUploadTask extends AsyncTask<Job, Void, Boolean> {

        private JobApiService jobApi;

        public JobUploadTask(JobApiService jobApi) {
            this.jobApi = jobApi;
        }

        @Override
        protected Boolean doInBackground(Job[] jobs) {
            return uploadJob(jobs);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            showUploadResult(success);
        }

        /**
         * Only jobs[0] is sent; an empty array counts as success and makes no request.
         */
        protected Boolean uploadJob(Job[] jobs) {

            if (jobs.length <= 0) {
                return true;
            }

            Job job = jobs[0];

            boolean acceptableResponse;

            try {
                // execute runs the call synchronously, which is allowed because doInBackground
                // runs off the main thread.
                Response<ResponseBody> response = this.jobApi.updateJob(job.getId(), job).execute();
                acceptableResponse = response.isSuccessful();
                // A non-successful HTTP response puts the job back into the queue as well.
                if (!acceptableResponse)
                    JobCompletionStore.add(job);
            } catch (IOException e) {
                acceptableResponse = false;
                MessageUtil.addMessage(e.getMessage());
                // Keep the job so a later upload run can send it
                JobCompletionStore.add(job);
                Log.e(TAG, "Error uploading Jobs to server!");
                if (e.getMessage() != null)
                    Log.e(TAG, e.getMessage());
                Crashlytics.log("Error uploading Jobs to server!");
                Crashlytics.logException(e);
            }

            return acceptableResponse;
        }

        /**
         * Runs on the main thread through onPostExecute and only adds a status message; the job
         * queue was already updated in the background.
         */
        protected void showUploadResult(Boolean result) {

            if (result) {
                MessageUtil.addMessage("Successfully updated job.");
            } else {
                MessageUtil.addMessage("Updating job failed. Inserting into queue.");
            }

        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Nothing runs unless authorization succeeds; the DEAUTHORIZING broadcast follows every
        // uploadData call, including one that stopped early for lack of a user.
        if (AuthorizationHelper.ensureAuthorized()) {
            this.uploadData();
            Intent intentEvent = new Intent("DEAUTHORIZING");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentEvent);
        }
    }

    // Removes pairs of opposite truck logs that were created less than two minutes apart
    private synchronized void removeRedundantTruckLogs() {
        List<TruckLog> logs = LogRepository.getInstance().getAll(null);
        if (!logs.isEmpty()) {

            // Sorting by creation date, oldest first, makes list neighbours consecutive in time,
            // which the pairing loop below relies on.
            Collections.sort(logs, new Comparator<TruckLog>() {
                @Override
                public int compare(TruckLog first, TruckLog second) {
                    return compareLogs(first, second);
                }

                public int compareLogs(TruckLog first, TruckLog second) {
                    return ComparisonChain.start().compare(first.getCreationDate(), second.getCreationDate()).result();
                }
            });

            List<TruckLog> toDelete = new ArrayList<>();

            // Only neighbours are compared. A log already taken in a pair is not paired again, so
            // of three quick changes only the first two go.
            for (int i = 1; i < logs.size(); i++) {
                TruckLog prevLog = logs.get(i - 1);
                TruckLog thisLog = logs.get(i);
                boolean isRedundant = false;
                String prevLabel = prevLog.getLabel();
                String thisLabel = thisLog.getLabel();
                // Example: a START_IDLE log at t and a START_ACTIVE log at t + 90000 ms give 90000
                // < 120000, so both are deleted; at t + 120000 ms they are kept.
                long timeMillis = thisLog.getCreationDate().getTime() - prevLog.getCreationDate().getTime();
                boolean isTimeClose = timeMillis < 2 * DateUtils.MINUTE_IN_MILLIS;

                // Only these three labels can begin a pair; any other previous label leaves
                // isRedundant false.
                switch (prevLabel) {
                    case "START_IDLE":
                        isRedundant = thisLabel.equals(DrivingTruckLog.LogType.START_ACTIVE.getLabel());
                        break;
                    case "START_ACTIVE":
                        isRedundant = thisLabel.equals(DrivingTruckLog.LogType.START_IDLE.getLabel());
                        break;
                    case "SITE_EXIT":
                        // A site exit followed by a site entry counts only when both logs are for
                        // the same site.
                        isRedundant = thisLabel.equals(SiteTruckLog.LogType.SiteEntry.getLabel())
                                && SiteTruckLog.areLogsOfSameSite(prevLog, thisLog);
                        break;
                }

                if (isRedundant && isTimeClose) {
                    toDelete.add(prevLog);
                    toDelete.add(thisLog);
                    // Together with the loop's own increment this skips thisLog, so it cannot also
                    // pair with the log after it.
                    i++;
                }
            }

            // Deletion happens once after the scan, so the indexes used above stay valid.
            LogRepository.getInstance().removeAll(toDelete);
        }
    }

    /**
     * Sends the first batchSize models of one repository, one request per model, and deletes the
     * accepted ones afterwards; the repository's runtime type decides which API call and which
     * cast are used.
     */
    private static class ModelUploader<T extends Model> {

        private final int batchSize;
        private final ModelTable<T> repository;

        ModelUploader(ModelTable repository, int batchSize) {
            Preconditions.checkNotNull(repository);
            this.repository = repository;
            this.batchSize = batchSize;
        }

        synchronized void uploadModels(ShaleApiWrapper apiWrapper) {

            List<T> objects = repository.getAll(null);
            // subList is a view of objects and is only read here. Example: 1000 stored truck logs
            // with batchSize 300 send logs 0 to 299; 4 routes with batchSize 10 send all 4.
            List<T> toSend = objects.subList(0, Math.min(batchSize, objects.size()));
            List<T> sentModels = new ArrayList<>();
            // type stays "log" only if the repository matches none of the three types; then
            // response stays null and the model counts as unsent.
            String type = "log";

            for (T model : toSend) {
                Response<ResponseBody> response = null;
                // Neither a rejected response nor an IOException stops the loop; later models in
                // the batch are still tried.
                try {
                    if (repository instanceof LogRepository) {
                        type = "truck log";
                        List<TruckLog> models = new ArrayList<>();
                        // Truck logs go out as a one-element Batch, one request each.
                        models.add((TruckLog) model);
                        response = apiWrapper.getLogApi().postTruckLogs(new Batch<>(models)).execute();
                        MessageUtil.addMessage("Successfully posted truck log.");
                    } else if (repository instanceof ShiftDao) {
                        type = "shift";
                        response = apiWrapper.getShiftApi().postShift((Shift) model).execute();
                        MessageUtil.addMessage("Successfully posted shift.");
                    } else if (repository instanceof RouteDao) {
                        type = "route";
                        response = apiWrapper.getRouteApi().postRoute((Route) model).execute();
                        MessageUtil.addMessage("Successfully posted route.");
                    }

                    if (response != null && ResponseCodes.isAcceptableResponse(response)) {
                        sentModels.add(model);
                        ResponseLogger.logUnsuccessfulResponse(response, type, TAG);
                    } else {
                        ResponseLogger.logUnsuccessfulPost(response, type, TAG);
                    }
                } catch (IOException e) {
                    ResponseLogger.logPostException(e, type, TAG, response);
                }
            }

            // Only accepted models are removed; the rest stay for the next run's batch.
            repository.removeAll(sentModels);

        }

    }

    /**
     * Detects a running UploadImageService by comparing its class name against every running
     * service ActivityManager lists.
     */
    private boolean isUploadImageServiceRunning() {

        ActivityManager manager = (ActivityManager) ShaleApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (UploadImageService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    private void startUploadImageService() {
        if (!isUploadImageServiceRunning()) {
            Intent intent = new Intent(ShaleApplication.getInstance(), UploadImageService.class);
            ShaleApplication.getInstance().startService(intent);
        }
    }

    private synchronized void uploadJobTimestamps(ShaleApiWrapper apiWrapper) {

        // Without a connection the timestamps are left untouched for a later run.
        if (ShaleApplication.getInstance().isNetworkConnected()) {
            Map<String, Long> jobReadTimestampMap = JobUtils.getReadTimestamps();
            Map<String, Long> jobReceiveTimestampMap = JobUtils.getReceiveTimestamps();

            // A request is made when at least one map is non-null and non-empty; a null map is
            // passed on as is.
            if ((jobReadTimestampMap != null && jobReadTimestampMap.size() > 0) || (jobReceiveTimestampMap != null && jobReceiveTimestampMap.size() > 0)) {
                try {
                    Response<ResponseBody> response = apiWrapper.getJobApi().updateJobReadAndReceiveTimestamps(new JobReadOrReceiveTimestampMaps(jobReadTimestampMap, jobReceiveTimestampMap)).execute();
                    if (response.isSuccessful()) {
                        // The same map objects that were sent are handed back for removal, so
                        // removal covers exactly what the server accepted.
                        JobUtils.removeReadReceiveTimestamps(jobReadTimestampMap, jobReceiveTimestampMap);
                        Log.d(TAG, "postJobReadAndReceiveTimestamp: successfully");
                    } else {
                        Log.e(TAG, "postJobReadAndReceiveTimestamp: unsuccessful");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "postJobReadAndReceiveTimestamp: unsuccessful" + e.getMessage());
                }
            }
        }
    }

    private synchronized void uploadJobs(ShaleApiWrapper apiWrapper) {
        // JobUploadTask adds jobs to this store when their upload fails.
        List<Job> jobs = JobCompletionStore.load();

        if (!jobs.isEmpty()) {

            List<Job> sentJobs = new ArrayList<>();
            Response<ResponseBody> response = null;

            try {
                // Jobs are sent in queue order, and the loop ends at the first rejected response
                // or IOException, so jobs after it wait for the next run.
                for (Job job : jobs) {
                    response = apiWrapper.getJobApi().updateJob(job.getId(), job).execute();
                    if (job != null && ResponseCodes.isAcceptableResponse(response)) {
                        sentJobs.add(job);
                        ResponseLogger.logUnsuccessfulResponse(response, "jobs", TAG);
                    } else {
                        ResponseLogger.logUnsuccessfulPost(response, "jobs", TAG);
                        break;
                    }
                }
            } catch (IOException e) {
                ResponseLogger.logPostException(e, "jobs", TAG, response);
            }

            // Only jobs acknowledged before the stop are removed; this also runs after an
            // IOException.
            JobCompletionStore.remove(sentJobs);
        }
    }

    private synchronized void uploadLatestJob(ShaleApiWrapper apiWrapper) {
        List<Job> jobs = JobUtils.getOfflineJobs();

        if (jobs != null && jobs.size() > 0) {
            if (ShaleApplication.getInstance().isNetworkConnected()) {
                // Only the last job in the offline list is sent; the others are not touched here.
                Job lastJob = jobs.get(JobUtils.getOfflineJobs().size() - 1);
                apiManager.startUpdatingJob(lastJob, apiWrapper.getJobApi(), false);
            }
        }
    }

    private synchronized void uploadSiteVisits(ShaleApiWrapper apiWrapper) {
        List<SiteVisit> objects = SiteVisitRepository.getInstance().getAll(null);
        // At most 300 stored visits are taken; toSend is a view, so the merges in
        // selectSiteVisitsToSend remove absorbed visits from objects through it as well.
        List<SiteVisit> toSend = objects.subList(0, Math.min(300, objects.size()));

        if (!toSend.isEmpty()) {
            Response<ResponseBody> response = null;
            // stored keeps the full order from before merging, absorbed visits included, so they
            // can be matched to their absorbers after sending.
            List<SiteVisit> stored = new ArrayList<>(toSend);
            List<SiteVisit> toSelect = selectSiteVisitsToSend(toSend);
            if (!toSelect.isEmpty()) {
                List<SiteVisit> sentVisits = new ArrayList<>();
                try {
                    // Only toSelect is posted. Because selection merges in place, the merged
                    // data travels in the same objects.
                    for (SiteVisit visit : toSelect) {
                        response = apiWrapper.getSiteVisitApi().postSiteVisit(visit).execute();
                        // As in uploadJobs, the first rejected visit ends the loop and later ones
                        // wait for the next run.
                        if (visit != null && ResponseCodes.isAcceptableResponse(response)) {
                            sentVisits.add(visit);
                            ResponseLogger.logUnsuccessfulResponse(response, "site visit", TAG);
                        } else {
                            ResponseLogger.logUnsuccessfulPost(response, "site visit", TAG);
                            break;
                        }
                    }
                    MessageUtil.addMessage("Successfully sent " + toSelect.size() + " site visits.");
                } catch (IOException e) {
                    ResponseLogger.logPostException(e, "site visit", TAG, response);
                }

                // The visits absorbed by a sent visit were sent inside it.
                SiteVisit absorber = null;
                // After selection toSend holds only run heads, so a visit missing from it was
                // absorbed by the last head seen. Example: stored A, B, C with B merged into A
                // gives toSend A, C; if A was sent, B is added to sentVisits.
                for (SiteVisit visit : stored) {
                    if (toSend.contains(visit)) absorber = visit;
                    else if (sentVisits.contains(absorber)) sentVisits.add(visit);
                }
                // Visits that were not ready, not sent, or absorbed by an unsent head stay in the
                // repository.
                SiteVisitRepository.getInstance().removeAll(sentVisits);
            }
        }
    }

    private synchronized void uploadWaypoints(ShaleApiWrapper apiWrapper, int callNumber) {
        // callNumber starts at 0, which caps a run at 10 × 300 = 3000 waypoints.
        if (callNumber < 10) {
            WaypointDao waypointDao = WaypointDao.getInstance();
            List waypoints = waypointDao.getWaypoints(300);

            if (!waypoints.isEmpty()) {
                Response<ResponseBody> response = null;
                try {
                    response = apiWrapper.getWaypointApi()
                            .postWaypoints(new Batch<>(waypoints)).execute();
                    MessageUtil.addMessage("Successfully posted " + waypoints.size() + " waypoints.");

                    // The batch is removed only on an acceptable response; on failure it stays in
                    // the DAO, and the next call reads the same store again.
                    if (response != null && ResponseCodes.isAcceptableResponse(response)) {
                        waypointDao.removeAll(waypoints);
                        ResponseLogger.logUnsuccessfulResponse(response, "waypoints", TAG);
                    } else {
                        ResponseLogger.logUnsuccessfulPost(response, "waypoints", TAG);
                    }
                } catch (IOException e) {
                    ResponseLogger.logPostException(e, "waypoints", TAG, response);

                    MessageUtil.addMessage("Error sending " + waypoints.size() +
                            " waypoints : " + e.getLocalizedMessage());
                }

                // Send the next batch; at most ten batches per run
                this.uploadWaypoints(apiWrapper, callNumber + 1);
            }
        }
    }

    /**
     * Stores Clock.now() under the key getLastUploadDate reads.
     */
    private void updateLastUploadTime() {
        PrefsStore.putLongPref("Upload_Data_Service_Updated", Clock.now());
    }
}
