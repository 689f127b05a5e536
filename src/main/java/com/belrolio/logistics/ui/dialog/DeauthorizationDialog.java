/*
 * Dialog that de-authorizes the device. The button runs checkPassword, which logs in again off the
 * UI thread with the current user's email and the typed password. A valid password records a
 * DEAUTHORIZE log entry. Then, if data is pending, the dialog registers uploadReceiver and starts
 * UploadDataService; otherwise it calls deauthorize directly. The receiver either reports data
 * still pending or calls deauthorize.
 */
package com.belrolio.logistics.ui.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrolio.logistics.R;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.api.persistence.ApiPersistenceManager;
import com.belrolio.logistics.api.serviceinterface.LoginApiService;
import com.belrolio.logistics.background.UploadDataService;
import com.belrolio.logistics.location.PersistedList;
import com.belrolio.logistics.log.DrivingTruckLog;
import com.belrolio.logistics.model.LoginRequest;
import com.belrolio.logistics.operations.CurrentUser;
import com.belrolio.logistics.operations.PrefsStore;
import com.belrolio.logistics.operations.SystemStateManager;
import com.belrolio.logistics.ui.activity.LoginActivity;

import java.io.IOException;

/**
 * De-authorizes the device once the user's password is checked again: pending data is uploaded
 * first, then the user, device and app state are cleared and the login screen opens.
 */
public class DeauthorizationDialog extends Dialog implements DeauthorizationView {

    private static final String TAG = DeauthorizationDialog.class.getSimpleName();

    /**
     * Set by the injection in the constructor, before the button can trigger checkPassword.
     */
    LoginApiService loginApiService;

    private final TextView messageView;
    private final EditText passwordInput;
    private final ProgressBar progressBar;

    /**
     * UploadDataService broadcasts "DEAUTHORIZING" after each upload run.
     */
    private final BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters on the first broadcast, so each upload run is answered
            // once; a later successful password check registers it again.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            hideProgress();
            // If data is still pending after the upload, the device stays authorized; the user
            // must check the password again to retry.
            if (ShaleApplication.getInstance().hasData()) {
                messageView.setText(R.string.deauthorization_pending_data);
            } else {
                deauthorize();
            }
        }
    };

    public DeauthorizationDialog(Context context) {
        super(context);
        // Injection must come first, because loginApiService is read in checkPassword.
        Injector.getApiComponent().inject(this);
        setTitle(R.string.deauthorization_title);
        setContentView(R.layout.dialog_deauthorization);
        messageView = (TextView) findViewById(R.id.deauthorization_message);
        passwordInput = (EditText) findViewById(R.id.deauthorization_password);
        progressBar = (ProgressBar) findViewById(R.id.deauthorization_progress);
        findViewById(R.id.deauthorization_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPassword();
            }
        });
    }

    @Override
    public void showProgress(String message) {
        progressBar.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void checkPassword() {
        final String email = CurrentUser.getCurrentUser().getEmail();
        final String password = passwordInput.getText().toString();
        // Progress shows before the request starts, and onPostExecute hides it in all three
        // outcomes.
        showProgress(getContext().getString(R.string.deauthorization_checking));
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // Three results: true or false from whether the login response is successful,
                    // and null for an IOException, which onPostExecute shows as a network error.
                    return loginApiService.login(new LoginRequest(email, password)).execute().isSuccessful();
                } catch (IOException e) {
                    Log.e(TAG, "Password check error", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Boolean valid) {
                hideProgress();
                if (valid == null) {
                    messageView.setText(R.string.network_error);
                } else if (!valid) {
                    messageView.setText(R.string.deauthorization_wrong_password);
                } else {
                    // Logged only after the password is confirmed, before either the upload or the
                    // clearing.
                    DrivingTruckLog.createLog(DrivingTruckLog.LogType.DEAUTHORIZE);
                    if (ShaleApplication.getInstance().hasData()) {
                        final Context context = getContext();
                        // The receiver is registered before the service starts, so a broadcast
                        // from this upload run cannot arrive unheard.
                        LocalBroadcastManager.getInstance(context).registerReceiver(uploadReceiver, new IntentFilter("DEAUTHORIZING"));
                        context.startService(new Intent(context, UploadDataService.class));
                        showProgress(context.getString(R.string.deauthorization_uploading));
                    } else {
                        deauthorize();
                    }
                }
            }
        }.execute();
    }

    /**
     * Clears the user, the device record and authorization, the shift state and the stored lists,
     * then opens the login screen in a new task.
     */
    private void deauthorize() {
        // All stored state is cleared before the login screen opens.
        ApiPersistenceManager.clearUserEmail();
        ApiPersistenceManager.clearUserToken();
        PersistedList.clearAll();
        PrefsStore.clearPrefs();
        SystemStateManager.resetSystemState();
        final Context context = getContext();
        // NEW_TASK is needed to start an activity from a context that may not be an activity, and
        // CLEAR_TASK makes login the only screen left, so Back cannot return to the app.
        context.startActivity(new Intent(context, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The dialog is dismissed after the login screen is launched.
        dismiss();
    }
}
