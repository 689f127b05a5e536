/*
 * Starts a shift for the current hauler. onCreate fills the truck spinner from companyTrucks and,
 * for a hauler that does not set the operator on each job, fills the operator spinner from
 * AccountUtils. It then wires the button to startShift. startShift checks the picked truck and
 * driver name on the UI thread. It then fetches the truck again on a background thread. Back on
 * the UI thread it stores the operator, starts the shift at the site containing the intent's
 * location, and closes.
 */
package com.belrolio.logistics.ui.activity;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrolio.logistics.R;
import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.api.serviceinterface.TruckApiService;
import com.belrolio.logistics.dao.AccountDao;
import com.belrolio.logistics.dao.SiteRepository;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.model.Account;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.operations.AccountUtils;
import com.belrolio.logistics.operations.ShiftActions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Starts a shift at the "LAST_LOCATION" extra with one of the hauler's trucks and the driver's
 * name, and the operator when the hauler chooses it per shift; returns RESULT_OK once the shift
 * is started.
 */
public class StartShiftActivity extends AppCompatActivity {

    private static final String TAG = StartShiftActivity.class.getSimpleName();

    ApiManager apiManager;

    /**
     * Set by the injection in onCreate, so it is ready before the button can call startShift; the
     * background step uses it for the truck fetch.
     */
    TruckApiService truckApiService;

    private Spinner truckSpinner;
    private Spinner operatorSpinner;
    private EditText driverInput;
    private TextView messageView;

    /**
     * The stored trucks of the current hauler company.
     */
    public static List<Truck> companyTrucks() {
        // Only trucks whose account id equals the hauler's id are kept, in repository order; with
        // none, the list is empty.
        final long haulerId = AccountDao.getInstance().getCurrentHauler().getId();
        final List<Truck> trucks = new ArrayList<>();
        for (Truck truck : TruckRepository.getInstance().getAll(null)) {
            if (truck.getAccountId() == haulerId) {
                trucks.add(truck);
            }
        }
        return trucks;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first, because the fields it sets are read later in startShift.
        Injector.getApiComponent().inject(this);
        setTitle(R.string.start_shift_title);
        setContentView(R.layout.activity_start_shift);
        truckSpinner = (Spinner) findViewById(R.id.start_shift_truck);
        driverInput = (EditText) findViewById(R.id.start_shift_driver);
        messageView = (TextView) findViewById(R.id.start_shift_message);
        operatorSpinner = (Spinner) findViewById(R.id.start_shift_operator);

        // A hauler that does not set the operator on each job asks for it when the shift starts.
        if (!AccountDao.getInstance().getCurrentHauler().isAccountOperatorSetOnJob()) {
            findViewById(R.id.start_shift_operator_group).setVisibility(View.VISIBLE);
            // The operator spinner gets an adapter only here; otherwise its getSelectedItem
            // returns null and no operator is stored when the shift starts.
            operatorSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                    AccountUtils.getOperatorAccounts()));
        }

        final List<Truck> trucks = companyTrucks();
        if (trucks.isEmpty()) {
            // The empty list is still set as the adapter, so the spinner has no selection and
            // startShift shows this same message again.
            messageView.setText(R.string.start_shift_no_truck);
        }
        truckSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, trucks));
        findViewById(R.id.start_shift_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startShift();
            }
        });
    }

    private void startShift() {
        final Truck picked = (Truck) truckSpinner.getSelectedItem();
        final String driverName = driverInput.getText().toString().trim();
        // Read on the UI thread before the background work starts; it is null whenever the
        // operator spinner was left without an adapter.
        final Account operator = (Account) operatorSpinner.getSelectedItem();
        if (picked == null) {
            messageView.setText(R.string.start_shift_no_truck);
            return;
        }
        if (driverName.isEmpty()) {
            messageView.setText(R.string.start_shift_driver_required);
            return;
        }

        // The location comes from the "LAST_LOCATION" extra; it serves both to find the site and
        // as the shift's start location.
        final Location location = getIntent().getParcelableExtra("LAST_LOCATION");
        new AsyncTask<Void, Void, Truck>() {
            @Override
            protected Truck doInBackground(Void... voids) {
                try {
                    // Runs synchronously because it is already off the UI thread; a non-successful
                    // response or an IOException falls through to the locally stored truck.
                    final Response<Truck> response = truckApiService.getTruck(picked.getId()).execute();
                    if (response.isSuccessful()) {
                        return response.body();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Error fetching the truck", e);
                }
                // Without an answer the stored record is used.
                return picked;
            }

            @Override
            protected void onPostExecute(Truck truck) {
                // Only the operator spinner of a hauler that asks for it has a choice.
                if (operator != null) {
                    // The chosen operator is stored before ShiftActions.startShift is called.
                    AccountDao.getInstance().setCurrentOperator(operator);
                }
                ShiftActions.startShift(truck, SiteRepository.getInstance().findSiteContaining(location),
                        driverName, location);
                // The caller receives RESULT_OK only after the shift was started; returning early
                // from validation leaves the screen open instead.
                setResult(RESULT_OK);
                finish();
            }
        }.execute();
    }
}
