package com.belrolio.logistics.ui.activity.map;

/**
 * Called when the user confirms ending the shift (or completing the job, which ends it).
 */
public interface ShiftActionListener {
    /**
     * Runs from the confirm button of either map dialog.
     */
    void endShift();
}
