package com.belrolio.logistics.ui.callback;

import com.belrolio.logistics.model.JobAction;

/**
 * Receives the job action (task) the user picked.
 */
public interface JobActionCallback {
    /**
     * Called on the UI thread with the task from the tapped row of the current job card.
     */
    void onJobAction(JobAction action);
}
