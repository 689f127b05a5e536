/*
 * Connects the app to its server and fills local tables from it. Device authorization and user
 * login store their returned tokens through the persistence manager. Reference data (trucks,
 * accounts, constants, truck compartments, sites) and job data are loaded into model tables
 * through two shared helpers: one pages through results in batches, the other makes a single
 * request. The Retrofit calls use execute, which blocks the calling thread, so UI-facing methods
 * wrap the downloads in parallel AsyncTasks and handle the result in onPostExecute. Offline jobs
 * are sent to the server one at a time, and each success starts the next one from the offline
 * list.
 */
package com.belrolio.logistics.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.belrolio.logistics.R;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.dao.AccountDao;
import com.belrolio.logistics.dao.WaypointDao;
import com.belrolio.logistics.dao.ModelTable;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.dao.JobActionTable;
import com.belrolio.logistics.dao.SiteRepository;
import com.belrolio.logistics.dao.TruckCompartmentRepository;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.api.persistence.ApiPersistenceManager;
import com.belrolio.logistics.api.serviceinterface.AuthApiService;
import com.belrolio.logistics.api.serviceinterface.ConstantsApiService;
import com.belrolio.logistics.api.serviceinterface.JobApiService;
import com.belrolio.logistics.api.serviceinterface.LoginApiService;
import com.belrolio.logistics.api.serviceinterface.NetworkApiService;
import com.belrolio.logistics.background.JobFetchService;
import com.belrolio.logistics.background.LoadSitesService;
import com.belrolio.logistics.background.RequiredDataService;
import com.belrolio.logistics.background.ServiceSchedule;
import com.belrolio.logistics.background.UploadDataService;
import com.belrolio.logistics.operations.DeviceUtils;
import com.belrolio.logistics.operations.JobUtils;
import com.belrolio.logistics.operations.ErrorReporter;
import com.belrolio.logistics.operations.RouteActions;
import com.belrolio.logistics.operations.PrefsStore;
import com.belrolio.logistics.operations.SystemStateManager;
import com.belrolio.logistics.operations.CurrentUser;
import com.belrolio.logistics.location.PersistedList;
import com.belrolio.logistics.log.DrivingTruckLog;
import com.belrolio.logistics.model.Constants;
import com.belrolio.logistics.model.DeviceAuthorization;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.model.LoginRequest;
import com.belrolio.logistics.model.Model;
import com.belrolio.logistics.model.NetworkCheckResponse;
import com.belrolio.logistics.model.RouteBuilder;
import com.belrolio.logistics.model.SystemState;
import com.belrolio.logistics.model.User;
import com.belrolio.logistics.ui.dialog.DeauthorizationView;
import com.belrolio.logistics.ui.callback.MessageCallback;
import com.belrolio.logistics.ui.util.AuthorizationHelper;
import com.belrolio.logistics.ui.util.DialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Holds the Retrofit services and the persistence manager given to the constructor; the table
 * download helpers are static and work on singleton tables instead.
 */
public class ApiManager {

    /**
     * Row limit passed to every table download. In the paged helper, a page with this many rows
     * triggers another request; in the unpaginated helper, it caps the single request.
     */
    private static final int BATCH_SIZE = 1000;
    private static final String tag = ApiManager.class.getSimpleName();
    /**
     * Preference key written after each required-data download, set to true when any step failed.
     */
    public static final String DATA_DOWNLOAD_FAILED = "DATA_DOWNLOAD_FAILED";
    private AuthApiService authApiService;
    private LoginApiService loginApiService;
    private ConstantsApiService constantsApiService;
    private NetworkApiService networkApiService;
    private ApiPersistenceManager apiPersistenceManager;

    public ApiManager(LoginApiService loginApiService, AuthApiService authApiService,
                      ApiPersistenceManager apiPersistenceManager, ConstantsApiService constantsApiService,
                      NetworkApiService networkApiService) {
        this.loginApiService = loginApiService;
        this.authApiService = authApiService;
        this.apiPersistenceManager = apiPersistenceManager;
        this.constantsApiService = constantsApiService;
        this.networkApiService = networkApiService;
    }

    /**
     * Registers this device's Android id under the current hauler's account code. On success it
     * stores the returned device id and token. A non-success response is passed to ErrorReporter,
     * and an IOException is logged and sent to both crash reporters; either way the result is
     * false.
     */
    public boolean authorizeDevice() {
        ShaleApplication application = ShaleApplication.getInstance();
        String accountCode = AccountDao.getInstance().getCurrentHauler().getAccountCode();
        String hardwareId = DeviceUtils.getAndroidId(application);
        DeviceAuthorization deviceAuthorization = new DeviceAuthorization(hardwareId);
        // The account code is persisted before the request, so it stays stored even when
        // authorization fails.
        apiPersistenceManager.setAccountCode(accountCode);
        try {
            final Response<DeviceAuthorization> response = authApiService.deviceAuthorization(deviceAuthorization).execute();
            if (response.isSuccessful()) {
                DeviceAuthorization body = response.body();
                apiPersistenceManager.setDeviceId(body.getDeviceId());
                apiPersistenceManager.setAuthToken(body.getToken());
                apiPersistenceManager.setAccountCode(accountCode);
                return true;
            } else {
                ErrorReporter.reportErrorBody(tag, response);
                return false;
            }
        } catch (IOException e) {
            Log.e(tag, "Authorization Error!", e);
            com.crashlytics.android.Crashlytics.logException(e);
            FirebaseCrash.report(e);
            return false;
        }
    }

    /**
     * Synchronized on this instance, so two callers cannot interleave a table reset with another
     * download pass. If the authorization check fails, it returns false before touching any table.
     * A null downloadType throws NullPointerException from Preconditions.
     */
    public synchronized boolean downloadAndStoreRequiredData(ApiManager.DownloadType downloadType) {
        if (!AuthorizationHelper.ensureAuthorized()) {
            return false;
        }

        Preconditions.checkNotNull(downloadType);

        // For a wipe, the site service is stopped and sites are marked unloaded before every table
        // is reset, so no site state is left claiming data that was just cleared.
        if (downloadType == DownloadType.WIPE_AND_RELOAD) {
            ShaleApplication.getInstance().stopService(new Intent(ShaleApplication.getInstance(), LoadSitesService.class));
            LoadSitesService.setSitesLoaded(false);
            ModelTable.resetAllTables();
        }

        // Each step runs even after an earlier one fails, because &= does not short-circuit. For
        // example, if trucks fail, accounts, constants and compartments are still downloaded, and
        // the result is false.
        boolean isSuccessful = true;
        isSuccessful &= downloadTrucks(downloadType);
        isSuccessful &= downloadAccounts(downloadType);
        isSuccessful &= downloadConstants();
        isSuccessful &= downloadTruckCompartments(downloadType);

        // Sites are downloaded here only after the site service reports them loaded. Otherwise a
        // fetch is started if none is already running, and the outcome of that fetch does not
        // affect the returned value.
        if (LoadSitesService.isSitesLoaded()) {
            isSuccessful &= downloadSites(downloadType);
        } else {
            if (!LoadSitesService.isFetching()) {
                LoadSitesService.startFetch(ShaleApplication.getInstance());
            }
        }

        PrefsStore.putBooleanPref(DATA_DOWNLOAD_FAILED, !isSuccessful);
        return isSuccessful;
    }

    /**
     * Shows progress and runs delta downloads of required and job data in the background. On
     * success, back on the main thread, it logs an app-update entry, schedules the background
     * services and tries to migrate an active route. On failure it offers a retry, which calls
     * this method again, or finishes the activity.
     */
    public void downloadDataAndMigrateRoute(final DeauthorizationView alertInterface, final Activity activity) {
        alertInterface.showProgress("Downloading required data...");
        AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean requiredSuccessful = downloadAndStoreRequiredData(DownloadType.DELTA_UPDATE);
                // Job data is fetched only when required data succeeded, because &&
                // short-circuits.
                return (requiredSuccessful && downloadJobData(DownloadType.DELTA_UPDATE));
            }

            @Override
            protected void onPostExecute(Boolean isSuccessful) {
                super.onPostExecute(isSuccessful);
                if (isSuccessful) {

                    DrivingTruckLog.createLog(DrivingTruckLog.LogType.APP_UPDATE);
                    ServiceSchedule.scheduleAll(activity);
                    if (RouteActions.isOnRoute()) {
                        if (RouteBuilder.migrateRouteBuilders()) {
                            Log.d(tag, "Able to migrate");
                        } else {
                            Log.d(tag, "Not able to migrate, discard the current route information.");
                            SystemState currentState = SystemStateManager.getSystemState();
                            // Dropping the route keeps the shift half of the state:
                            // ON_SHIFT_ON_ROUTE becomes ON_SHIFT_OFF_ROUTE, and OFF_SHIFT_ON_ROUTE
                            // becomes OFF_SHIFT_OFF_ROUTE. Any other state throws here, on the
                            // main thread.
                            switch (currentState) {
                                case ON_SHIFT_ON_ROUTE:
                                    SystemStateManager.setSystemState(SystemState.ON_SHIFT_OFF_ROUTE);
                                    break;
                                case OFF_SHIFT_ON_ROUTE:
                                    SystemStateManager.setSystemState(SystemState.OFF_SHIFT_OFF_ROUTE);
                                    break;
                                default:
                                    throw new IllegalStateException("System was supposed to be onRoute but somehow it is not.");
                            }

                            // The route data is cleared by clearing the compartment list and
                            // installing an empty route builder list.
                            PersistedList.TRUCK_COMPARTMENTS_CONTENTS.clear();
                            RouteBuilder.setInstance(new ArrayList<>());
                            DialogHelper.showAlertDialog(activity, activity.getString(R.string.error_title), activity.getString(R.string.error_migrating_route));
                        }
                    }
                    // This preference is written only on the success path, so a failed download
                    // leaves its stored value unchanged.
                    PrefsStore.putIntPref("VERSION_UPDATED", 1830);
                    alertInterface.hideProgress();
                } else {
                    alertInterface.hideProgress();
                    DialogHelper.showRetryDialog(
                            activity,
                            activity.getString(R.string.error_title),
                            activity.getString(R.string.network_error),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadDataAndMigrateRoute(alertInterface, activity);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    activity.finish();
                                }
                            }
                    );
                }
            }
        }, null);
    }

    /**
     * Downloads only while on shift; off shift it returns true without any request. Job actions
     * are always wiped and reloaded, whatever type is passed in. If jobs fail, job actions are not
     * attempted, because || short-circuits.
     */
    public boolean downloadJobData(DownloadType downloadType) {
        SystemState currentState = SystemStateManager.getSystemState();
        if (currentState.isOnShift()) {
            if (!downloadJobs(downloadType) || !downloadJobActions(DownloadType.WIPE_AND_RELOAD)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Treats a successful response from the network endpoint as reachability. A non-success
     * response is reported and gives false. Any exception is caught, logged and reported, and also
     * gives false.
     */
    public boolean isNetworkAvailable() {
        try {
            Response<NetworkCheckResponse> networkResponse = networkApiService.getNetwork().execute();
            if (networkResponse.isSuccessful()) {
                return true;
            } else {
                ErrorReporter.reportErrorBody(tag, networkResponse);
            }
        } catch (Exception e) {
            Log.e(tag, "Network status check error", e);
            com.crashlytics.android.Crashlytics.logException(e);
            FirebaseCrash.report(e);
        }
        return false;
    }

    /**
     * Null email or password throws before any request is made. On success, the email, the user
     * token and the current user all come from the response body.
     */
    public boolean loginDevice(String email, String password) {
        Preconditions.checkNotNull(email);
        Preconditions.checkNotNull(password);

        try {
            Response<User> response = loginApiService.login(new LoginRequest(email, password)).execute();
            if (response.isSuccessful()) {
                apiPersistenceManager.setEmail(response.body().getEmail());
                apiPersistenceManager.setUserToken(response.body().getToken());
                CurrentUser.setCurrentUser(response.body());
                return true;
            } else {
                ErrorReporter.reportErrorBody(tag, response);
                return false;
            }
        } catch (IOException e) {
            Log.e(tag, "User login error!", e);
            com.crashlytics.android.Crashlytics.logException(e);
            FirebaseCrash.report(e);
        }
        return false;
    }

    /**
     * Downloads job data in the background while showing progress, then broadcasts
     * the job update or shows an error message.
     */
    public synchronized void refreshJobData(final DeauthorizationView alertInterface, final Context context, final MessageCallback view) {
        // Does nothing without a network connection or while the activity is finishing. The
        // context must be an Activity, or the cast throws ClassCastException. The synchronized
        // lock covers only scheduling the task, not the download, which runs later on another
        // thread.
        if (ShaleApplication.getInstance().isNetworkConnected() && !((Activity) context).isFinishing()) {
            if (alertInterface != null) alertInterface.showProgress(context.getString(R.string.refreshing_jobs));
            AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    Log.d(tag, "Download job data...");
                    return downloadJobData(DownloadType.DELTA_UPDATE);
                }

                @Override
                protected void onPostExecute(Boolean isSuccessful) {
                    super.onPostExecute(isSuccessful);
                    // With a null alertInterface, the result is not acted on: no broadcast is sent
                    // and no message is shown.
                    if (alertInterface != null) {
                        alertInterface.hideProgress();
                        if (isSuccessful) {
                            // Uses the same action string that downloadJobActions broadcasts after
                            // every job-action download.
                            LocalBroadcastManager.getInstance(ShaleApplication.getInstance()).sendBroadcast(new Intent("job_task_action"));
                        } else {
                            view.showMessage(context.getString(R.string.error_jobs_download_failed));
                        }
                    }
                }
            }, null);
        }
    }

    /**
     * Checks the network and, if it is reachable, starts {@link RequiredDataService}
     * and {@link JobFetchService}.
     */
    public void startRequiredDataService(final Context context) {
        // The network check runs off the main thread. Both services start only if it succeeds;
        // otherwise nothing happens.
        AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return isNetworkAvailable();
            }

            @Override
            protected void onPostExecute(Boolean isAvailable) {
                if (isAvailable) {
                    context.startService(new Intent(context, RequiredDataService.class));
                    context.startService(new Intent(context, JobFetchService.class));
                }
            }
        }, null);

    }

    /**
     * Sends one job to the server for creation in the background. A null result, from a failed
     * request or from the first-call network check, ends the chain with no local change. On
     * success, the job is reconciled locally and the next offline job is started.
     */
    public synchronized void startUpdatingJob(final Job jobToUpdate, final JobApiService jobApiService, final boolean isFirstTime) {
        AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Job>() {
            @Override
            protected Job doInBackground(Void... voids) {
                // only the first call checks the network; queued follow-ups go straight to the server
                if (!isFirstTime || (isFirstTime && isNetworkAvailable())) {
                    return updateJobFromServer(jobApiService, jobToUpdate);
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Job job) {
                if (job != null) {
                    JobDao jobDao = JobDao.getInstance();

                    // For an offline job, waypoints are moved from the local id to the id the
                    // server assigned. If the job is the current job, the server copy is saved and
                    // made current. The job is then dropped from the offline list. For other jobs,
                    // the server's copy has both timestamps set to 0 and status ASSIGNED before it
                    // is uploaded.
                    if (JobUtils.isOfflineJob(jobToUpdate)) {
                        WaypointDao.getInstance().updateJobId(jobToUpdate.getId(), job.getId());
                        if (jobDao.getCurrentJob().getId() == jobToUpdate.getId()) {
                            jobDao.save(job);
                            jobDao.setCurrentJob(job);
                        }
                        JobUtils.removeOfflineJob(jobToUpdate);
                    } else {
                        job.setStartTimestampUtc(0L);
                        job.setEndTimestampUtc(0L);
                        job.setJobStatus(Job.Status.ASSIGNED);
                        UploadDataService.uploadJob(job, jobApiService);
                    }

                    // The local copy is removed in both branches before the next job starts, so
                    // offline jobs are sent strictly one after another.
                    jobDao.remove(jobToUpdate);
                    startUpdatingNextJobIfAvailable(jobApiService);
                }
            }
        }, null);
    }

    public static boolean downloadSites(ApiManager.DownloadType downloadType) {
        return downloadToDb(SiteRepository.getInstance(), downloadType);
    }

    private static boolean downloadAccounts(ApiManager.DownloadType downloadType) {
        return downloadToDb(AccountDao.getInstance(), downloadType);
    }

    /**
     * The broadcast is sent whether or not the download succeeded.
     */
    private static boolean downloadJobActions(ApiManager.DownloadType downloadType) {
        boolean success = downloadToDbWithoutPagination(JobActionTable.getInstance(), downloadType);
        LocalBroadcastManager.getInstance(ShaleApplication.getInstance()).sendBroadcast(new Intent("job_task_action"));
        return success;
    }

    /**
     * The current job's status is refreshed even when the download failed.
     */
    private static boolean downloadJobs(ApiManager.DownloadType downloadType) {
        boolean success = downloadToDbWithoutPagination(JobDao.getInstance(), downloadType);
        JobDao.getInstance().refreshCurrentJobStatus();
        return success;
    }

    /**
     * Pages through the table's download, starting from its last-updated value, and passes each
     * page to replaceAll. The method is static synchronized on the class, so it never runs at the
     * same time as the unpaginated helper. A null page returns false at once, and pages saved
     * before it stay saved. Only UncheckedExecutionException is caught; other runtime exceptions
     * propagate to the caller.
     */
    private static synchronized <E extends Model> boolean downloadToDb(ModelTable<E> table, ApiManager.DownloadType downloadType) {
        boolean isSuccessful = false;

        Preconditions.checkNotNull(table);
        Preconditions.checkNotNull(downloadType);
        try {
            if (downloadType.equals(DownloadType.WIPE_AND_RELOAD)) table.resetTable();
            // Read after any reset, so a wipe requests from whatever value the reset table
            // reports.
            long lastUpdated = table.getLastUpdated();

            List<E> data;
            int offset = 0;
            isSuccessful = true;
            do {
                data = table.download(offset, lastUpdated, BATCH_SIZE);
                if (data == null) return false;
                // The offset grows by rows received: with a batch size of 1000, the second
                // request starts at 1000, the third at 2000.
                offset += data.size();
                isSuccessful &= table.replaceAll(data);
            } while (data.size() >= BATCH_SIZE && isSuccessful);
        } catch (UncheckedExecutionException throwable) {
            Log.e(tag, "Failed to finish downloading into " + table.getClass().getSimpleName(), throwable);
            com.crashlytics.android.Crashlytics.logException(throwable);
            FirebaseCrash.report(throwable);
            isSuccessful = false;
        }

        return isSuccessful;
    }

    /**
     * Makes one request from offset 0, so rows beyond BATCH_SIZE are not fetched. Job actions
     * always ask with 0 as the last-updated value; other tables pass their own value. Unlike
     * downloadToDb, the reset happens only after data arrives, so a null result returns false and
     * leaves existing rows in place.
     */
    private static synchronized <E extends Model> boolean downloadToDbWithoutPagination(ModelTable<E> table, ApiManager.DownloadType downloadType) {
        boolean isSuccessful = false;
        Preconditions.checkNotNull(table);
        Preconditions.checkNotNull(downloadType);
        try {
            List<E> data = table.download(0, table instanceof JobActionTable ? 0L : table.getLastUpdated(), BATCH_SIZE);
            if (data != null) {
                if (downloadType.equals(DownloadType.WIPE_AND_RELOAD)) table.resetTable();
                if (table instanceof JobDao) {
                    // Jobs go through saveJobs instead of replaceAll. The raw List cast is needed
                    // because E is not known to be Job at compile time.
                    isSuccessful = ((JobDao) table).saveJobs((List) data);
                } else {
                    isSuccessful = table.replaceAll(data);
                }
            }
        } catch (UncheckedExecutionException throwable) {
            Log.e(tag, "Failed to finish downloading into " + table.getClass().getSimpleName(), throwable);
            com.crashlytics.android.Crashlytics.logException(throwable);
            FirebaseCrash.report(throwable);
            isSuccessful = false;
        }
        return isSuccessful;
    }

    private static boolean downloadTruckCompartments(ApiManager.DownloadType downloadType) {
        return downloadToDb(TruckCompartmentRepository.getInstance(), downloadType);
    }

    private static boolean downloadTrucks(ApiManager.DownloadType downloadType) {
        return downloadToDb(TruckRepository.getInstance(), downloadType);
    }

    /**
     * Any exception thrown while fetching or saving the constants is logged, reported and turned
     * into false.
     */
    private boolean downloadConstants() {
        try {
            Response<Constants> constantsResponse = constantsApiService.getConstants().execute();
            Constants constants = constantsResponse.body();
            constants.save();
            return true;
        } catch (Exception e) {
            Log.e(tag, "Downloading constants failed", e);
            com.crashlytics.android.Crashlytics.logException(e);
            FirebaseCrash.report(e);
            return false;
        }
    }

    /**
     * Starts updating the last job in the offline job list, if there is one.
     */
    private void startUpdatingNextJobIfAvailable(JobApiService jobApiService) {
        // Takes the last entry in the list, so offline jobs are processed from the end. A null or
        // empty list ends the chain. Passing false skips the network check for these follow-up
        // calls.
        if (JobUtils.getOfflineJobs() != null) {

            if (JobUtils.getOfflineJobs().size() > 0) {
                startUpdatingJob(
                        JobUtils.getOfflineJobs().get(JobUtils.getOfflineJobs().size() - 1),
                        jobApiService,
                        false);
            }
        }
    }

    /**
     * Sends the job to the server to be created.
     *
     * @return the job returned by the server, or null if the request failed
     */
    private Job updateJobFromServer(final JobApiService jobApiService, final Job jobToUpdate) {
        // Returns the server's job only for a successful response. An error response gives null,
        // and an IOException is printed to the stack trace, not sent to the crash reporters.
        Job job = null;
        try {
            Response<Job> jobResponse = jobApiService.createJob(jobToUpdate).execute();
            if (jobResponse.isSuccessful()) {
                job = jobResponse.body();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return job;
    }

    /**
     * DELTA_UPDATE keeps existing rows and passes the table's last-updated value to its download.
     * WIPE_AND_RELOAD resets tables: before fetching in the paged helper, after fetching in the
     * unpaginated one.
     */
    public enum DownloadType {
        DELTA_UPDATE,
        WIPE_AND_RELOAD
    }

}
