/*
 * Adapter over the job's action list. When collapsed, getCount caps the rows at one and getItem
 * returns the job's current action. When expanded, rows follow list order. Each row's icon shows
 * whether the action's id is among the job's completed ids.
 */
package com.belrolio.logistics.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolio.logistics.R;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.model.JobAction;

/**
 * Lists the tasks (job actions) of a job. Collapsed it shows only the current task, expanded all of
 * them, each marked done or open.
 */
public class JobTaskAdapter extends ArrayAdapter<JobAction> {

    /**
     * The same row layout is inflated for every position.
     */
    private final int resource;

    private final Job job;

    private boolean expanded;

    public JobTaskAdapter(final Context context, final int resource, final Job job) {
        super(context, resource, job.getJobActionList());
        this.resource = resource;
        this.job = job;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(final boolean expanded) {
        this.expanded = expanded;
        // Notifying makes the list ask getCount again, so it grows or shrinks at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With 5 actions: expanded gives 5 rows, collapsed gives 1; with 0 actions both give 0.
        return expanded ? super.getCount() : Math.min(super.getCount(), 1);
    }

    @Override
    public JobAction getItem(final int position) {
        // The current action need not be first in the list; collapsed, row 0 shows it wherever it
        // sits.
        final JobAction current = job.getCurrentJobAction();
        // With every task done there is no current one, so the first is shown.
        return expanded || current == null ? super.getItem(position) : current;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A recycled row is reused; otherwise one is inflated without attaching it to the parent,
        // as the ListView attaches it.
        final View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        final JobAction action = getItem(position);
        // A null completed-id list counts as no task done.
        final boolean done = job.getCompletedJobActionIds() != null
                && job.getCompletedJobActionIds().contains(action.getId());

        ((ImageView) row.findViewById(R.id.job_task_status))
                .setImageResource(done ? R.drawable.ic_task_done : R.drawable.ic_task_open);
        ((TextView) row.findViewById(R.id.job_task_title)).setText(action.getActionTitle());
        ((TextView) row.findViewById(R.id.job_task_description)).setText(action.getActionDescription(getContext()));
        return row;
    }
}
