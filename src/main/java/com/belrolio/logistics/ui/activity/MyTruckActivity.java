/*
 * Only sets the title and layout and wires the create-job button; the activity keeps no state of
 * its own.
 */
package com.belrolio.logistics.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.belrolio.logistics.R;

/**
 * The truck's jobs for the shift (JobListFragment), and the way to create a job.
 */
public class MyTruckActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_truck_title);
        setContentView(R.layout.activity_my_truck);
        findViewById(R.id.my_truck_create_job).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is awaited, and this screen stays in the back stack, so finishing
                // CreateJobActivity returns here.
                startActivity(new Intent(MyTruckActivity.this, CreateJobActivity.class));
            }
        });
    }
}
