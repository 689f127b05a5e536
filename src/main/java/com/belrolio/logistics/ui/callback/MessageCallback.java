package com.belrolio.logistics.ui.callback;

/**
 * Shows a short message to the user.
 */
public interface MessageCallback {
    /**
     * JobListFragment passes itself to ApiManager.refreshJobData as this callback.
     */
    void showMessage(String message);
}
