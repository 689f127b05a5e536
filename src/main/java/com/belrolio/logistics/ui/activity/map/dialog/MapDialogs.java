/*
 * Builds confirmation dialogs. Both public builders go through createConfirmation, which wires the
 * positive button to listener.endShift and adds a cancel button with no listener, so cancel only
 * closes the dialog. Callers get a builder and must show it themselves.
 */
package com.belrolio.logistics.ui.activity.map.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.belrolio.logistics.R;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.ui.activity.map.ShiftActionListener;

/**
 * Confirmations shown by the map before the shift ends.
 */
public class MapDialogs {

    /**
     * The end-shift title string is reused as the confirm button label.
     */
    public static AlertDialog.Builder createEndShiftDialog(final Context context, final ShiftActionListener listener) {
        return createConfirmation(context, listener, context.getString(R.string.dialog_end_shift_title),
                context.getString(R.string.dialog_end_shift_message), R.string.dialog_end_shift_title);
    }

    /**
     * Ending the shift also completes the current job.
     */
    public static AlertDialog.Builder createCompleteJobDialog(final Context context, final ShiftActionListener listener,
                                                              final Job job) {
        // The job's dispatch description is formatted into the message, so job must not be null.
        return createConfirmation(context, listener, context.getString(R.string.dialog_complete_job_title),
                context.getString(R.string.dialog_complete_job_message, job.getDispatchDescription()),
                R.string.dialog_complete_job);
    }

    /**
     * title and message arrive as resolved strings, while confirm is a string resource id.
     */
    private static AlertDialog.Builder createConfirmation(final Context context, final ShiftActionListener listener,
                                                          final String title, final String message, final int confirm) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Both dialogs call the same endShift; nothing here tells completing a job
                        // apart from ending the shift.
                        listener.endShift();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null);
    }
}
