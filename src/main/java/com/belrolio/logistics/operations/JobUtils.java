/*
 * Runs the job lifecycle and the job bookkeeping kept in prefs. startJob stamps the job, makes it
 * current and records the shift distance, which completeJob later subtracts to get the job's
 * distance, alongside a duration taken from the two timestamps. A completed job with a
 * non-negative id is uploaded; any other replaces its entry in the offline job list. Read and
 * receive times live in two JSON maps keyed by the job id as a string, and markJobsRead and
 * markJobsReceived reuse a stored time or stamp the current time before merging and saving those
 * maps.
 */
package com.belrolio.logistics.operations;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.dao.AccountDao;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.log.JobTruckLog;
import com.belrolio.logistics.model.Account;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.model.ShiftBuilder;
import com.belrolio.logistics.storage.JsonListStore;
import com.belrolio.logistics.ui.util.Clock;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JobUtils {

  /**
   * Drops from each stored timestamp map the ids that are keys of the given map; the given values
   * are ignored, and a null argument leaves its stored map untouched.
   */
  public static void removeReadReceiveTimestamps(Map<String, Long> readJobIds, Map<String, Long> receivedJobs) {
    if (readJobIds != null) {
      Map<String, Long> timestampMap = getReadTimestamps();
      Set<String> readIds = readJobIds.keySet();
      for (String id: readIds) {
        timestampMap.remove(id);
      }
      saveReadTimestamps(timestampMap);
    }
    if (receivedJobs != null) {
      Map<String, Long> timestampMap = getReceiveTimestamps();
      Set<String> receivedIds = receivedJobs.keySet();
      for (String id: receivedIds) {
        timestampMap.remove(id);
      }
      saveReceiveTimestamps(timestampMap);
    }
  }

  /**
   * Makes the job the current one from now; completeJob takes its duration from the start time
   * and subtracts the shift distance stored here.
   */
  public static void startJob(Job job) {
    final JobDao jobDao = JobDao.getInstance();
    job.setStartTimestampUtc(Clock.now());
    job.setDriverName(ShiftBuilder.getInstance().getDriverName());
    // The job goes to replaceAll with its new start time and driver already set, and only then
    // becomes the current job.
    jobDao.replaceAll(Collections.singletonList(job));
    jobDao.setCurrentJob(job);
    // Rounded to a whole number; for example a shift distance of 1234.6 is stored as 1235.
    jobDao.setStartShiftDistance(Math.round(ShiftBuilder.getInstance().getDistance()));
    // completeJob resets the operator again when the hauler sets it per job.
    if (AccountDao.getInstance().getCurrentHauler().isAccountOperatorSetOnJob()) {
      AccountDao.getInstance().setCurrentOperatorId(job.getOperatorAccountId());
    }
    JobTruckLog.createLog(JobTruckLog.LogType.StartJob, job);
    // An assigned job becomes started and is uploaded.
    jobDao.refreshCurrentJobStatus();
  }

  public static void completeJob(Job completedJob) {
    completedJob.setJobStatus(Job.Status.COMPLETED);
    completedJob.setEndTimestampUtc(Clock.now());
    // Duration in milliseconds; a job started at 1,000,000 and ended at 1,600,000 gets 600,000.
    long durationMillis = completedJob.getEndTimestampUtc() - completedJob.getStartTimestampUtc();
    completedJob.setJobDurationMillis(durationMillis);
    // Both ends are rounded shift distances, so a shift now at 5300.4 with 1235 stored at start
    // gives 5300 - 1235 = 4065 meters.
    long meters = Math.round(ShiftBuilder.getInstance().getDistance())
        - JobDao.getInstance().getStartShiftDistance();
    completedJob.setMetersTraveledOnJob(meters);
    JobDao jobDao = JobDao.getInstance();
    jobDao.clearCurrentJob();
    // Jobs with a negative id go to the offline list instead of being uploaded, replacing any
    // entry with the same id.
    if (completedJob.getId() >= 0) {
      jobDao.uploadJob(completedJob);
    } else {
      updateOfflineJob(completedJob);
    }
    JobTruckLog.createLog(JobTruckLog.LogType.CompleteJob, completedJob);
    // Mirrors startJob: when the hauler sets the operator per job, the operator goes back to the
    // no-operator account.
    if (AccountDao.getInstance().getCurrentHauler().isAccountOperatorSetOnJob()) {
      AccountDao.getInstance().setCurrentOperatorId(Account.NO_ACCOUNT_OPERATOR.getId());
    }
    // Completion is announced in-process only, through LocalBroadcastManager, with
    // FORCE_RELOAD_MARKERS set to true for receivers of job_task_action.
    final Intent intent = new Intent("job_task_action");
    intent.putExtra("FORCE_RELOAD_MARKERS", true);
    android.support.v4.content.LocalBroadcastManager.getInstance(ShaleApplication.getInstance()).sendBroadcast(intent);
  }

  /**
   * Builds a started job from the current shift and hauler without saving it; dispatch and
   * specification ids are -1, and one Clock.now() reading is reused wherever a time is set.
   */
  public static Job createJob(String email, String name, String phoneNumber, String description,
      Account operatorAccount) {
    long timestamp = Clock.now();
    Job newJob = new Job(0L, timestamp, timestamp, "", Job.Status.STARTED);
    newJob.setDispatchId(-1);
    newJob.setJobSpecificationId(-1);
    ShiftBuilder shiftBuilder = ShiftBuilder.getInstance();
    newJob.setDriverName(shiftBuilder.getDriverName());
    newJob.setTruckId(shiftBuilder.getTruck().getId());
    newJob.setStartTimestampUtc(timestamp);
    newJob.setHaulerAccountId(AccountDao.getInstance().getCurrentHauler().getId());
    newJob.setRequesterEmail(email);
    newJob.setRequesterName(name);
    newJob.setRequesterMobile(phoneNumber);
    newJob.setJobDescription(description);
    // Choosing the no-operator account means falling back to the current operator id from
    // AccountDao.
    if (operatorAccount.getId() == Account.NO_ACCOUNT_OPERATOR.getId()) {
      newJob.setOperatorAccountId(AccountDao.getInstance().getCurrentOperatorId());
    } else {
      newJob.setOperatorAccountId(operatorAccount.getId());
    }
    return newJob;
  }

  /**
   * Returns null when the pref was never written, because Gson turns a null input string into
   * null.
   */
  public static Map<String, Long> getReadTimestamps() {
    String timestampJson = PrefsStore.getStringPref("JOB_READ_TIMESTAMP_MAP", null);
    Gson gson = new Gson();
    Type type = new TypeToken<Map<String, Long>>() {}.getType();
    return gson.fromJson(timestampJson, type);
  }

  public static Map<String, Long> getReceiveTimestamps() {
    String timestampJson = PrefsStore.getStringPref("JOB_RECEIVE_TIMESTAMP_MAP", null);
    Gson gson = new Gson();
    Type type = new TypeToken<Map<String, Long>>(){}.getType();
    return gson.fromJson(timestampJson, type);
  }

  public static List<Job> getOfflineJobs() {
    return JsonListStore.OfflineJobs.loadList();
  }

  public static boolean isOfflineJob(Job job) {
    List<Job> offlineJobs = getOfflineJobs();
    boolean containsJob = false;
    for (Job offlineJob : offlineJobs) {
      if (offlineJob.getId() == job.getId()) {
        containsJob = true;
        break;
      }
    }
    return containsJob;
  }

  public static void removeOfflineJob(Job processedJob) {
    List<Job> offlineJobs = getOfflineJobs();
    for (int i = 0; i < offlineJobs.size(); i++) {
      Job offlineJob = offlineJobs.get(i);
      if (offlineJob.getId() == processedJob.getId()) {
        offlineJobs.remove(processedJob);
        break;
      }
    }
    // Saved back even when no job with that id was found.
    JsonListStore.OfflineJobs.saveList(offlineJobs);
  }

  public static void addOfflineJob(Job job) {
    List<Job> offlineJobs = getOfflineJobs();
    offlineJobs.add(job);
    JsonListStore.OfflineJobs.saveList(offlineJobs);
  }

  /**
   * Stored entries are copied over the given map, so a stored time wins for the same id: given
   * {"7":200} and stored {"7":100}, the saved map holds 100. The argument map is changed in place.
   */
  public static void mergeReceiveTimestamps(Map<String, Long> timestampMap) {
    if (getReceiveTimestamps() != null && getReceiveTimestamps().size() > 0) {
      timestampMap.putAll(getReceiveTimestamps());
    }
    saveReceiveTimestamps(timestampMap);
  }

  /**
   * Only jobs whose read time is still 0 are changed: each takes its stored read time or, if none,
   * the current time, and JobDao gets the new value. The same list is returned with its jobs
   * updated.
   */
  public static List<Job> markJobsRead(List<Job> currentJobs) {
    Map<String, Long> readTimestamps = new HashMap<>();
    for (Job job : currentJobs) {
      if (job.getReadTimestamp() == 0L) {
        // True when no read map is stored or the map lacks this id; keys are the id as a string,
        // so job 42 uses "42".
        if ((getReadTimestamps() != null && !getReadTimestamps().containsKey("" + job.getId()))
            || getReadTimestamps() == null) {
          job.setReadTimestamp(Clock.now());
          readTimestamps.put("" + job.getId(), job.getReadTimestamp());
        } else {
          job.setReadTimestamp(getReadTimestamps().get("" + job.getId()));
        }
        JobDao.getInstance().updateReadTimestamp(job.getId(), job.getReadTimestamp());
      }
    }
    mergeAndSaveReadTimestamps(readTimestamps);
    return currentJobs;
  }

  /**
   * Returns only the jobs for the current truck; a job whose receive time is still 0 takes its
   * stored receive time or the current time, while other jobs keep theirs. Unlike markJobsRead
   * this does not write to JobDao.
   */
  public static List<Job> markJobsReceived(List<Job> receivedJobs) {
    Map<String, Long> receiveTimestamps = new HashMap<>();
    List<Job> currentTruckJobs = new ArrayList<>();
    for (Job job : receivedJobs) {
      if (job.getTruckId() == TruckRepository.getInstance().getCurrentTruck().getId()) {
        if (job.getReceiveTimestamp() == 0L) {
          if ((getReceiveTimestamps() != null &&
              !getReceiveTimestamps().containsKey("" + job.getId())) ||
              getReceiveTimestamps() == null) {
            job.setReceiveTimestamp(Clock.now());
            receiveTimestamps.put("" + job.getId(), job.getReceiveTimestamp());
          } else {
            job.setReceiveTimestamp(getReceiveTimestamps().get("" + job.getId()));
          }
        }
        currentTruckJobs.add(job);
      }
    }
    mergeReceiveTimestamps(receiveTimestamps);
    return currentTruckJobs;
  }

  private static void saveReadTimestamps(Map<String, Long> timestampMap) {
    Gson gson = new Gson();
    String timestampJson = gson.toJson(timestampMap);
    PrefsStore.putStringPref("JOB_READ_TIMESTAMP_MAP", timestampJson);
  }

  private static void saveReceiveTimestamps(Map<String, Long> timestampMap) {
    Gson gson = new Gson();
    String timestampJson = gson.toJson(timestampMap);
    PrefsStore.putStringPref("JOB_RECEIVE_TIMESTAMP_MAP", timestampJson);
  }

  /**
   * Same precedence as mergeReceiveTimestamps: stored read times overwrite new ones for the same
   * id.
   */
  private static void mergeAndSaveReadTimestamps(Map<String, Long> readTimestamps) {
    if ( getReadTimestamps() != null && getReadTimestamps().size() > 0) {
      readTimestamps.putAll(getReadTimestamps());
    }
    saveReadTimestamps(readTimestamps);
  }

  /**
   * Replaces the offline entry with the completed job's id, or appends the job if none matches.
   */
  private static void updateOfflineJob(Job completedJob) {
    List<Job> jobList = getOfflineJobs();
    for (Job job: jobList) {
      if (completedJob.getId() == job.getId()) {
        jobList.remove(job);
        // The break right after removing ends the for-each before its iterator is used again,
        // which would otherwise throw ConcurrentModificationException.
        break;
      }
    }
    jobList.add(completedJob);
    JsonListStore.OfflineJobs.saveList(jobList);
  }
}
