package com.belrolio.logistics.ui.dialog;

/**
 * A view that shows and hides a progress indicator while work runs.
 */
public interface DeauthorizationView {
    /**
     * The message shows beside the indicator; the dialog keeps it on hideProgress, but
     * JobListFragment clears it.
     */
    void showProgress(String message);

    void hideProgress();
}
