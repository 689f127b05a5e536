/*
 * The step after login. onCreate lists the hauler accounts from AccountUtils, and a tap runs
 * selectCompany, which stores that hauler, calls apiManager.authorizeDevice on a background thread
 * and, on success, stores a device record built with the Firebase token before moving on to
 * MapActivity. apiManager must be injected in onCreate before any tap can reach selectCompany.
 * isCompanySelected lets other code check the stored hauler without opening this screen.
 */
package com.belrolio.logistics.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.belrolio.logistics.R;
import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.dao.AccountDao;
import com.belrolio.logistics.model.Account;
import com.belrolio.logistics.model.Device;
import com.belrolio.logistics.operations.AccountUtils;
import com.belrolio.logistics.operations.DeviceUtils;
import com.belrolio.logistics.ui.activity.map.MapActivity;

import java.util.List;

/**
 * Lists the logged-in user's hauler companies; a pick stores the hauler, authorizes the device,
 * stores the device record and opens the map.
 */
public class CompanySelectionActivity extends AppCompatActivity {

    ApiManager apiManager;

    private TextView messageView;

    /**
     * True when a hauler company is stored.
     */
    public static boolean isCompanySelected(Context context) {
        // Null and the NO_ACCOUNT_HAULER placeholder both count as no selection.
        final Account hauler = AccountDao.getInstance().getCurrentHauler();
        return hauler != null && !hauler.equals(Account.NO_ACCOUNT_HAULER);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.getApiComponent().inject(this);
        setTitle(R.string.company_title);
        setContentView(R.layout.activity_company_selection);
        messageView = (TextView) findViewById(R.id.company_message);

        final List<Account> haulers = AccountUtils.getHaulerAccounts();
        // An empty list still gets an adapter below; only the message tells the user there is
        // nothing to pick.
        if (haulers.isEmpty()) {
            messageView.setText(R.string.company_none);
        }
        final ListView listView = (ListView) findViewById(R.id.company_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, haulers));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list that was given to the adapter, so the tapped row
                // maps to its Account.
                selectCompany(haulers.get(position));
            }
        });
    }

    private void selectCompany(final Account hauler) {
        // authorizeDevice reads the account code of the stored hauler.
        AccountDao.getInstance().setCurrentHauler(hauler);
        messageView.setText(R.string.company_authorizing);
        // authorizeDevice is a network call, so it runs in doInBackground; onPostExecute returns
        // to the main thread to touch views and start activities.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return apiManager.authorizeDevice();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    DeviceUtils.setCurrentDevice(new Device(null, FirebaseInstanceId.getInstance().getToken()));
                    startActivity(new Intent(CompanySelectionActivity.this, MapActivity.class));
                    // finish removes this screen, so Back from the map does not return to the
                    // company list.
                    finish();
                } else {
                    // The picked hauler stays stored after a failure, and picking again overwrites
                    // it.
                    messageView.setText(R.string.company_authorization_failed);
                }
            }
        }.execute();
    }
}
