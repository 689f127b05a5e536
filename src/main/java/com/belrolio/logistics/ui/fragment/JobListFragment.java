/*
 * Job list screen. onCreateView injects dependencies and builds a list backed by a string adapter
 * that mirrors the jobs list. onResume registers for job-change broadcasts, loads jobs from local
 * storage and asks apiManager to refresh, passing the fragment as both progress view and message
 * callback. onPause unregisters. Tapping a row starts that job unless one is already current.
 */
package com.belrolio.logistics.ui.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrolio.logistics.R;
import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.dao.AccountDao;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.operations.JobUtils;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.ui.callback.MessageCallback;
import com.belrolio.logistics.ui.dialog.DeauthorizationView;
import com.belrolio.logistics.ui.util.Clock;

import java.util.ArrayList;
import java.util.List;

import static com.google.common.base.Strings.nullToEmpty;

/**
 * The truck's jobs for the shift, refreshed from the server when shown; a tap starts the job.
 */
public class JobListFragment extends Fragment implements DeauthorizationView, MessageCallback {

    /**
     * Set by the injection in onCreateView, which runs before onResume uses it.
     */
    ApiManager apiManager;

    /**
     * Kept in the same order as the adapter's strings, so a tapped row's position indexes the
     * matching job.
     */
    private final List<Job> jobs = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ProgressBar progressBar;
    private TextView messageView;

    /**
     * Reloads the list when the jobs change.
     */
    private final BroadcastReceiver jobsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so the list can be rebuilt
            // directly here.
            loadJobs();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Injector.getApiComponent().inject(this);
        final View view = inflater.inflate(R.layout.fragment_job_list, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.job_list_progress);
        messageView = (TextView) view.findViewById(R.id.job_list_message);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        final ListView listView = (ListView) view.findViewById(R.id.job_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Only one job may be current: with one already set, the tap shows a message and
                // starts nothing.
                if (JobDao.getInstance().hasCurrentJob()) {
                    messageView.setText(R.string.job_list_has_current_job);
                } else {
                    JobUtils.startJob(jobs.get(position));
                    // The host activity closes once the job has started.
                    getActivity().finish();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Either "job_task_action" or AVAILABLE_JOB_ACTIONS_CHANGED triggers a reload.
        final IntentFilter filter = new IntentFilter("job_task_action");
        filter.addAction(Job.AVAILABLE_JOB_ACTIONS_CHANGED);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(jobsReceiver, filter);
        // The stored jobs show at once, before the server refresh is requested.
        loadJobs();
        apiManager.refreshJobData(this, getActivity(), this);
    }

    @Override
    public void onPause() {
        // Unregistering here, paired with registering in onResume, keeps broadcasts from reloading
        // a paused fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(jobsReceiver);
        super.onPause();
    }

    @Override
    public void showProgress(String message) {
        progressBar.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        // Clearing the text here also removes any empty-list notice set by loadJobs.
        messageView.setText(null);
    }

    @Override
    public void showMessage(String message) {
        messageView.setText(message);
    }

    /**
     * The jobs under way now, then the ones scheduled later.
     */
    private void loadJobs() {
        final Truck truck = TruckRepository.getInstance().getCurrentTruck();
        // Without a current truck, 0 is passed as the truck id.
        final long truckId = truck != null ? truck.getId() : 0;
        final long operatorId = AccountDao.getInstance().getCurrentOperatorId();
        final long now = Clock.now();
        // The list is rebuilt from scratch each time: jobs for the shift first, then assigned
        // jobs.
        jobs.clear();
        jobs.addAll(JobDao.getInstance().getJobsForShift(now, operatorId, truckId));
        jobs.addAll(JobDao.getInstance().getAssignedJobs(now, operatorId, truckId));

        // The adapter is refilled in the same order as jobs, keeping row positions aligned.
        adapter.clear();
        for (Job job : jobs) {
            // Each row reads as the dispatch label, a space and the description (a null
            // description becomes empty), then the scheduled start time on a second line.
            adapter.add(getString(R.string.job_detail_dispatch, job.getDispatchId()) + " "
                    + nullToEmpty(job.getDispatchDescription()) + "\n" + job.getScheduledStartTimeFormattedString());
        }
        // Setting null clears the message whenever at least one job is listed.
        messageView.setText(jobs.isEmpty() ? getString(R.string.job_list_empty) : null);
    }
}
