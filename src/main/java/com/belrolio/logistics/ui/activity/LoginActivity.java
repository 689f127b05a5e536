/*
 * Launcher flow. onCreate first checks CurrentUser and, for a logged-in user, jumps to MapActivity
 * only when ShaleApplication reports both a selected company and a device, and otherwise to
 * CompanySelectionActivity. The login form is built only for a logged-out user. login validates
 * both fields, then runs apiManager.loginDevice in the background and routes the outcome on the
 * main thread.
 */
package com.belrolio.logistics.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrolio.logistics.R;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.operations.CurrentUser;
import com.belrolio.logistics.operations.LengthValidator;
import com.belrolio.logistics.operations.MessageDisplay;
import com.belrolio.logistics.ui.activity.map.MapActivity;

/**
 * The launcher: sends a set-up device on to the map or the company choice, otherwise logs the
 * user in with email and password.
 */
public class LoginActivity extends AppCompatActivity {

    ApiManager apiManager;

    private EditText emailInput;
    private EditText passwordInput;
    private TextView messageView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens before the redirect check, so apiManager is set even when the screen
        // finishes at once.
        Injector.getApiComponent().inject(this);

        if (CurrentUser.isUserLoggedIn()) {
            final ShaleApplication application = ShaleApplication.getInstance();
            startActivity(new Intent(this, application.isCompanySelected() && application.hasDevice()
                    ? MapActivity.class : CompanySelectionActivity.class));
            // finish plus return skips setContentView, so a logged-in user never sees the login
            // form and Back does not lead to it.
            finish();
            return;
        }

        setTitle(R.string.login_title);
        setContentView(R.layout.activity_login);
        emailInput = (EditText) findViewById(R.id.login_email);
        passwordInput = (EditText) findViewById(R.id.login_password);
        messageView = (TextView) findViewById(R.id.login_message);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    private void login() {
        final String email = emailInput.getText().toString().trim();
        // The password is taken exactly as typed, while the email is trimmed.
        final String password = passwordInput.getText().toString();
        // Empty or too short fields are refused before any request.
        if (!LengthValidator.isValidLength(email) || !LengthValidator.isValidLength(password)) {
            messageView.setText(R.string.login_invalid_length);
            return;
        }

        messageView.setText(R.string.login_in_progress);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return apiManager.loginDevice(email, password);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // After a successful login, the company step always follows.
                if (success) {
                    startActivity(new Intent(LoginActivity.this, CompanySelectionActivity.class));
                    finish();
                } else if (ShaleApplication.getInstance().isNetworkConnected()) {
                    messageView.setText(R.string.login_failed);
                } else {
                    // Clearing the progress text keeps it from staying on screen next to the
                    // network error.
                    messageView.setText(null);
                    MessageDisplay.showNetworkError(LoginActivity.this);
                }
            }
        }.execute();
    }
}
