/*
 * Drives the flow from login to company choice against the test backend. A valid login leads to
 * CompanySelectionActivity, which should list two companies. Picking the first should authorize
 * the device, store hauler 10 as current and open MapActivity. After that, a fresh LoginActivity
 * is expected to go straight to the map, which shows the choice persists.
 */
package com.belrolio.logistics.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.R;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.api.persistence.ApiPersistenceManager;
import com.belrolio.logistics.dao.AccountDao;
import com.belrolio.logistics.ui.activity.map.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompanySelectionActivityTest {

    @Test
    public void pickingTheCompanyAuthorizesTheDeviceAndOpensTheMap() {
        AppTest.backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppTest.type(login, R.id.login_email, "driver@example.com");
        AppTest.type(login, R.id.login_password, "secret123");
        login.findViewById(R.id.login_button).performClick();
        // The activity is built from the intent LoginActivity started, so it receives whatever
        // extras the login passed on.
        CompanySelectionActivity activity = Robolectric.buildActivity(CompanySelectionActivity.class,
                AppTest.nextActivity(login)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.company_list);
        assertEquals(2, list.getAdapter().getCount());

        // Position 0 is tied to the hauler with id 10 by the assertion below.
        shadowOf(list).performItemClick(0);
        Intent next = AppTest.nextActivity(activity);
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ApiPersistenceManager.isAuthorized());
        assertTrue(ShaleApplication.getInstance().hasDevice());
        assertTrue(CompanySelectionActivity.isCompanySelected(activity));
        assertEquals(10L, AccountDao.getInstance().getCurrentHauler().getId());

        // A new launch after the selection should forward to the map without any login input.
        LoginActivity relaunch = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MapActivity.class.getName(), shadowOf(relaunch).getNextStartedActivity().getComponent().getClassName());
    }
}
