package com.belrolio.logistics.ui.card;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ListView;

import com.belrolio.logistics.R;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.model.JobAction;
import com.belrolio.logistics.ui.callback.JobActionCallback;

/**
 * The card of the current job: keeps its elapsed time up to date while started, and hands a tapped
 * task to the callback while enabled.
 */
public class CurrentJobCard {

    private final View view;

    private final Job job;

    private final JobActionCallback callback;

    public CurrentJobCard(final View view, final Job job, final JobActionCallback callback) {
        this.view = view;
        this.job = job;
        this.callback = callback;
    }

    public void setEnabled(final boolean enabled) {
        final ListView taskList = (ListView) view.findViewById(R.id.all_task_list_view);
        // Passing null removes the listener, so taps do nothing while the card is disabled.
        taskList.setOnItemClickListener(enabled ? new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View item, final int position, final long id) {
                // The item comes from the list's adapter, so that adapter must hold JobAction
                // rows.
                callback.onJobAction((JobAction) parent.getItemAtPosition(position));
            }
        } : null);
    }

    /**
     * The chronometer ticks every second; each tick shows the job's elapsed time. A newer card on the
     * same view replaces the listener.
     */
    public void start() {
        final Chronometer elapsedTime = (Chronometer) view.findViewById(R.id.job_elapsed_time);
        elapsedTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(final Chronometer chronometer) {
                chronometer.setText(job.getDurationText());
            }
        });
        // Set once now so the time shows before the first tick.
        elapsedTime.setText(job.getDurationText());
        elapsedTime.start();
    }

    /**
     * Stops the ticking; the listener stays, and the last text remains shown.
     */
    public void stop() {
        ((Chronometer) view.findViewById(R.id.job_elapsed_time)).stop();
    }
}
