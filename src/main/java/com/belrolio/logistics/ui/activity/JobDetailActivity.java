/*
 * Reads the current job once in onCreate from JobDao and writes its fields into fixed TextViews,
 * then lists each JobAction as title and description lines. Nothing refreshes afterwards, so
 * changes to the job show only when the screen is created again.
 */
package com.belrolio.logistics.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolio.logistics.R;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.model.JobAction;

import java.util.ArrayList;
import java.util.List;

import static com.google.common.base.Strings.nullToEmpty;

/**
 * Details of the current job: dispatch, schedule, elapsed time, requester, description and its
 * actions.
 */
public class JobDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.job_detail_title);
        setContentView(R.layout.activity_job_detail);

        final Job job = JobDao.getInstance().getCurrentJob();
        final TextView dispatchView = (TextView) findViewById(R.id.job_detail_dispatch);
        // For the NO_JOB placeholder, only the dispatch view gets a message before the method
        // returns, leaving the other views as the layout defines them and the action list without
        // an adapter.
        if (job.equals(Job.NO_JOB)) {
            dispatchView.setText(R.string.job_detail_no_job);
            return;
        }

        // nullToEmpty turns a missing dispatch description into an empty string, so the text ends
        // with a space instead of "null".
        dispatchView.setText(getString(R.string.job_detail_dispatch, job.getDispatchId()) + " "
                + nullToEmpty(job.getDispatchDescription()));
        ((TextView) findViewById(R.id.job_detail_schedule)).setText(job.getScheduledStartTimeFormattedString()
                + "\n" + job.getScheduledEndTimeFormattedString());
        ((TextView) findViewById(R.id.job_detail_elapsed)).setText(getString(R.string.job_detail_elapsed, job.getDurationText()));
        ((TextView) findViewById(R.id.job_detail_requester)).setText(getString(R.string.job_detail_requester,
                nullToEmpty(job.getRequesterName()), nullToEmpty(job.getRequesterEmail()), nullToEmpty(job.getRequesterMobile())));
        ((TextView) findViewById(R.id.job_detail_description)).setText(job.getJobDescription());

        final List<String> actions = new ArrayList<>();
        // Each action becomes one list row, with the title and the description on separate lines.
        for (JobAction action : job.getJobActionList()) {
            actions.add(action.getActionTitle() + "\n" + action.getActionDescription(this));
        }
        ((ListView) findViewById(R.id.job_detail_actions)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, actions));
    }
}
