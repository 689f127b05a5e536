/*
 * Tests RequiredDataService as the alarm starts it, through startCommand. It stores trucks,
 * accounts, fluid types and compartments. On the first run it starts LoadSitesService, whose
 * start, progress and completion broadcasts are checked in order with their extras. Once sites are
 * loaded, a refresh starts no service. With the backend offline the download is marked failed and
 * the site load reports failure. Back online, both are fetched again. All broadcasts land in the
 * shared heard list through one local receiver.
 */
package com.belrolio.logistics.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.dao.AccountDao;
import com.belrolio.logistics.dao.FluidTypeTable;
import com.belrolio.logistics.dao.SiteRepository;
import com.belrolio.logistics.dao.TruckCompartmentRepository;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.operations.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequiredDataServiceTest {

    /**
     * Filled by the receiver and cleared by the tests between refreshes, so index checks count
     * from the latest refresh.
     */
    private final List<Intent> heard = new ArrayList<>();

    /**
     * Must be called before a refresh, or its broadcasts are missed.
     */
    private void listen() {
        IntentFilter filter = new IntentFilter("com.belrolio.logistics.action.REQUIRED_DATA_RECEIVED");
        filter.addAction("sites_fetching_start_action");
        filter.addAction("some_sites_fetched_action");
        filter.addAction("sites_fetching_completed_action");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : heard) actions.add(intent.getAction());
        return actions;
    }

    /** Runs the service as the alarm starts it and waits for its broadcast. */
    private void refresh(String last) {
        Context app = RuntimeEnvironment.getApplication();
        // Started through startCommand, as the alarm starts it, and not by calling onHandleIntent.
        Robolectric.buildService(RequiredDataService.class, new Intent(app, RequiredDataService.class)).create().startCommand(0, 1);
        assertTrue(AppTest.waitUntil(() -> actions().contains(last)));
    }

    @Test
    public void theRefreshStoresTheReferenceDataAndTheSitesComeInWithProgress() {
        AppTest.authorize();
        listen();
        refresh("com.belrolio.logistics.action.REQUIRED_DATA_RECEIVED");
        assertEquals(2, TruckRepository.getInstance().getAll(null).size());
        assertEquals(4, AccountDao.getInstance().getAll(null).size());
        assertEquals(3, FluidTypeTable.getInstance().getAll(null).size());
        assertEquals(2, TruckCompartmentRepository.getInstance().getForTruck(1).size());
        // Three compartments in all, two of them on truck 1.
        assertEquals(3, TruckCompartmentRepository.getInstance().getAll(null).size());
        // No truck is current yet: each truck gives its own compartments.
        assertTrue(TruckRepository.getInstance().getById(1).isMultiCompartmentTruck());
        assertEquals("Tank", TruckRepository.getInstance().getById(2).getCompartments().get(0).getName());
        assertFalse(PrefsStore.getBooleanPref(ApiManager.DATA_DOWNLOAD_FAILED, true));

        // The sites are not loaded yet, so the refresh started their service; Android destroys it once it stopped itself.
        LoadSitesService sites = AppTest.run(LoadSitesService.class);
        assertTrue(AppTest.waitUntil(() -> actions().contains("sites_fetching_completed_action")));
        assertTrue(AppTest.waitUntil(() -> shadowOf(sites).isStoppedBySelf()));
        // Destroyed by hand, as Android would destroy it after stopSelf.
        sites.onDestroy();
        AppTest.idle();
        assertEquals(List.of("com.belrolio.logistics.action.REQUIRED_DATA_RECEIVED", "sites_fetching_start_action",
                "some_sites_fetched_action", "sites_fetching_completed_action"), actions());
        // The progress broadcast, third in order, carries the total of 5 sites.
        assertEquals(5, heard.get(2).getIntExtra("site_total_count", 0));
        assertTrue(heard.get(3).getBooleanExtra("sites_loaded_successfully", false));
        assertEquals(5, SiteRepository.getInstance().getAll(null).size());

        // Once loaded, the next refresh takes the sites itself.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        heard.clear();
        refresh("com.belrolio.logistics.action.REQUIRED_DATA_RECEIVED");
        // Cleared before the refresh, so null shows that no LoadSitesService was started this
        // time.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void withoutTheBackendTheDownloadIsMarkedFailedAndTheSitesAreFetchedAgain() {
        AppTest.authorize();
        listen();
        // Offline inside try/finally, so a failed assertion cannot leave the backend unreachable.
        AppTest.offline(true);
        try {
            refresh("com.belrolio.logistics.action.REQUIRED_DATA_RECEIVED");
            assertTrue(PrefsStore.getBooleanPref(ApiManager.DATA_DOWNLOAD_FAILED, false));
            AppTest.run(LoadSitesService.class);
            assertTrue(AppTest.waitUntil(() -> actions().contains("sites_fetching_completed_action")));
            // The last broadcast is the completion, and it reports failure.
            assertFalse(heard.get(heard.size() - 1).getBooleanExtra("sites_loaded_successfully", true));
        } finally {
            AppTest.offline(false);
        }
        heard.clear();
        refresh("com.belrolio.logistics.action.REQUIRED_DATA_RECEIVED");
        // Back online, the refresh clears the failed flag.
        assertFalse(PrefsStore.getBooleanPref(ApiManager.DATA_DOWNLOAD_FAILED, true));
        AppTest.run(LoadSitesService.class);
        assertTrue(AppTest.waitUntil(() -> actions().contains("sites_fetching_completed_action")));
        // The sites are fetched again in full: all 5.
        assertEquals(5, SiteRepository.getInstance().getAll(null).size());
    }
}
