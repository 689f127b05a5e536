/*
 * Keeps completed jobs as one JSON array in a single string preference. Both add and remove load
 * the whole list, change it and save it back, so every change rewrites the full array. When
 * nothing is stored, load returns an empty, modifiable list.
 */
package com.belrolio.logistics.location;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.operations.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public enum JobCompletionStore {
    /**
     * Has no constants and serves only as a holder for the static methods.
     */
    ;

    private static Gson gson = new Gson();
    /**
     * Used as the preference key, not as a path on disk.
     */
    private static final String FILE_LOC = "jobs_completed.json";

    public static List<Job> load() {

        String json = PrefsStore.getStringPref(FILE_LOC, "");

        if (json.equals("")) {
            return new ArrayList<>();
        }

        return gson.fromJson(json, new TypeToken<List<Job>>(){}.getType());
    }

    public static void remove(List<Job> jobsCompleted) {
        Preconditions.checkNotNull(jobsCompleted);

        List<Job> existing = load();
        // removeAll matches entries through Job.equals, so only stored jobs that equal one of the
        // given jobs are dropped.
        existing.removeAll(jobsCompleted);

        save(existing);
    }

    private static void save(List<Job> jobs) {
        Preconditions.checkNotNull(jobs);

        PrefsStore.putStringPref(FILE_LOC, gson.toJson(jobs));
    }

    public static void add(Job job) {
        Preconditions.checkNotNull(job);

        // The NO_JOB placeholder is never stored.
        if (job.equals(Job.NO_JOB)) {
            return;
        }

        List<Job> existing = load();
        existing.add(job);

        save(existing);
    }
}
