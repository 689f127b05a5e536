/*
 * onCreate fills the operator spinner and wires the button. createJob reads the form into a Job
 * through JobUtils.createJob, then an AsyncTask tries the server in the background and hands the
 * result to onPostExecute on the main thread. A null result stands for every kind of failure and
 * sends the locally built job down the offline path.
 */
package com.belrolio.logistics.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.belrolio.logistics.R;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.api.serviceinterface.JobApiService;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.model.Account;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.operations.AccountUtils;
import com.belrolio.logistics.operations.JobUtils;
import com.belrolio.logistics.ui.util.Clock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Creates a job for a requester on the spot: sent to the server when online, otherwise queued as
 * an offline job. The new job becomes the current one when there is none.
 */
public class CreateJobActivity extends AppCompatActivity {

    private static final String TAG = CreateJobActivity.class.getSimpleName();

    /**
     * Filled by the inject call in onCreate, before the button can trigger createJob.
     */
    JobApiService jobApiService;

    private Spinner operatorSpinner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.getApiComponent().inject(this);
        setTitle(R.string.create_job_title);
        setContentView(R.layout.activity_create_job);

        // The first entry keeps the current operator (see JobUtils.createJob).
        final List<Account> operators = new ArrayList<>();
        operators.add(Account.NO_ACCOUNT_OPERATOR);
        operators.addAll(AccountUtils.getOperatorAccounts());
        operatorSpinner = (Spinner) findViewById(R.id.create_job_operator);
        operatorSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, operators));
        findViewById(R.id.create_job_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createJob();
            }
        });
    }

    private String text(int id) {
        // The text is trimmed, so a field holding only spaces becomes an empty string.
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void createJob() {
        // The spinner selection is passed as is, so JobUtils receives the NO_ACCOUNT_OPERATOR
        // placeholder at index 0 when the user leaves the spinner untouched.
        final Job job = JobUtils.createJob(text(R.id.create_job_email), text(R.id.create_job_name),
                text(R.id.create_job_phone), text(R.id.create_job_description),
                (Account) operatorSpinner.getSelectedItem());
        new AsyncTask<Void, Void, Job>() {
            @Override
            protected Job doInBackground(Void... voids) {
                // When offline, no request is made and null goes straight to the queue path.
                if (ShaleApplication.getInstance().isNetworkConnected()) {
                    try {
                        final Response<Job> response = jobApiService.createJob(job).execute();
                        // A non-2xx response falls through to null just like an IOException does,
                        // so the job is queued locally.
                        if (response.isSuccessful()) {
                            return response.body();
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Error creating the job", e);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Job created) {
                Job newJob = created;
                if (created == null) {
                    // An offline job has a negative id until NetworkChangeReceiver sends it.
                    job.setId(-Clock.now());
                    // If Clock.now() returns 5000, the queued job gets id -5000 and is stored with
                    // that id.
                    JobUtils.addOfflineJob(job);
                    Toast.makeText(CreateJobActivity.this, R.string.create_job_queued, Toast.LENGTH_LONG).show();
                    newJob = job;
                }
                // A job made while another job is current is only saved; with no current job it is
                // started through JobUtils.startJob. This holds both for server jobs and for
                // queued jobs.
                if (JobDao.getInstance().hasCurrentJob()) {
                    JobDao.getInstance().save(newJob);
                } else {
                    JobUtils.startJob(newJob);
                }
                // finish runs on both paths, so the screen closes even when the job was only
                // queued, after the toast is shown.
                finish();
            }
        }.execute();
    }
}
