/*
 * Declares the members-injection entry points of the API object graph: each method takes an
 * already-built object and fills its injectable fields from the graph. Injector.getApiComponent
 * builds one implementation of this interface, and objects such as ShaleApiWrapper call
 * inject(this) from their own constructors, so their fields are set only after that call returns.
 * The targets include data access classes, background services, models, screens, a dialog, a
 * fragment and the test base class, and every caller that goes through Injector shares the same
 * component instance.
 */
package com.belrolio.logistics.api.component;

import android.test.AndroidTestCase;

import com.belrolio.logistics.api.injector.ShaleApiWrapper;
import com.belrolio.logistics.background.JobFetchService;
import com.belrolio.logistics.background.NetworkChangeReceiver;
import com.belrolio.logistics.background.PostDeviceInformationService;
import com.belrolio.logistics.background.RequiredDataService;
import com.belrolio.logistics.background.UploadDataService;
import com.belrolio.logistics.background.UploadImageService;
import com.belrolio.logistics.dao.AccountDao;
import com.belrolio.logistics.dao.JobActionTable;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.dao.SiteRepository;
import com.belrolio.logistics.dao.TruckCompartmentRepository;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.location.PersistedList;
import com.belrolio.logistics.model.SiteAction;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.ui.activity.CompanySelectionActivity;
import com.belrolio.logistics.ui.activity.CreateJobActivity;
import com.belrolio.logistics.ui.activity.LoginActivity;
import com.belrolio.logistics.ui.activity.SettingsActivity;
import com.belrolio.logistics.ui.activity.StartShiftActivity;
import com.belrolio.logistics.ui.activity.map.MapActivity;
import com.belrolio.logistics.ui.dialog.DeauthorizationDialog;
import com.belrolio.logistics.ui.fragment.JobListFragment;

/**
 * Each overload is chosen by the static type of its argument, so a subclass passed as its
 * superclass only gets the fields that the superclass declares.
 */
public interface ShaleApiComponent {

    void inject(AccountDao accountDao);

    void inject(JobActionTable jobActionTable);

    void inject(JobDao jobDao);

    void inject(SiteRepository siteRepository);

    void inject(TruckCompartmentRepository truckCompartmentRepository);

    void inject(TruckRepository truckRepository);

    void inject(ShaleApiWrapper shaleApiWrapper);

    void inject(PersistedList persistedList);

    void inject(JobFetchService jobFetchService);

    void inject(NetworkChangeReceiver networkChangeReceiver);

    void inject(PostDeviceInformationService postDeviceInformationService);

    void inject(RequiredDataService requiredDataService);

    void inject(UploadDataService uploadDataService);

    void inject(UploadImageService uploadImageService);

    void inject(SiteAction siteAction);

    void inject(Truck truck);

    void inject(CompanySelectionActivity companySelectionActivity);

    void inject(CreateJobActivity createJobActivity);

    void inject(LoginActivity loginActivity);

    void inject(SettingsActivity settingsActivity);

    void inject(StartShiftActivity startShiftActivity);

    void inject(MapActivity mapActivity);

    void inject(DeauthorizationDialog deauthorizationDialog);

    void inject(JobListFragment jobListFragment);

    /**
     * Accepts the platform test base class, so by the overload rule above a test subclass passed
     * here is filled only as that base type.
     */
    void inject(AndroidTestCase testCase);
}
