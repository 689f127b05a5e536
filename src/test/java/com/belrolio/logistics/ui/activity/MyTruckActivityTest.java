/*
 * Walks through the truck history. From the map with a started shift, the toolbar's history action
 * opens MyTruckActivity, whose list should end with dispatch 5002 and never show 5001. Clicking
 * that entry should make job 2 current, finish the screen and move the backend job to IN PROGRESS.
 * Then, with the stored token replaced, a fresh MyTruckActivity should show the download error.
 */
package com.belrolio.logistics.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.belrolio.backend.BackendServer;
import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.R;
import com.belrolio.logistics.api.persistence.ApiPersistenceManager;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.ui.activity.map.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTruckActivityTest {

    @Test
    public void truckHistoryListsAndRefreshesTheShiftsJobs() {
        // The driver hauls for Red Mesa Oil this shift: its job 2 is listed, Caprock's job 1 is not.
        MapActivity map = AppTest.openMap(true).get();
        // The shift button and startShift(map, 1) start a shift, which the history menu item needs
        // in order to be visible.
        map.findViewById(R.id.toggle_shift_fab).performClick();
        AppTest.startShift(map, 1);
        MenuItem history = ((Toolbar) map.findViewById(R.id.map_toolbar)).getMenu().findItem(R.id.action_truck_history);
        assertTrue(history.isVisible());
        // The item is clicked through its action view, which is what the toolbar shows for it.
        history.getActionView().performClick();
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(MyTruckActivity.class.getName(), next.getComponent().getClassName());

        MyTruckActivity truck = Robolectric.buildActivity(MyTruckActivity.class, next).setup().get();
        ListView list = (ListView) truck.findViewById(R.id.job_list);
        // The shift's jobs, then those assigned later: job 2 (a test may have started job 1 on the backend).
        assertTrue(AppTest.waitUntil(() -> list.getCount() > 0
                && list.getItemAtPosition(list.getCount() - 1).toString().startsWith("Dispatch #5002 Fresh water")));
        // Every entry is checked, not just the last one.
        for (int i = 0; i < list.getCount(); i++) assertFalse(list.getItemAtPosition(i).toString().startsWith("Dispatch #5001"));
        shadowOf(list).performItemClick(list.getCount() - 1);
        assertEquals(2L, JobDao.getInstance().getCurrentJob().getId());
        assertTrue(truck.isFinishing());
        BackendServer backend = AppTest.backend();
        // The backend's second job record is polled until its status changes asynchronously.
        assertTrue(AppTest.waitUntil(() -> backend.records("jobs").get(1).get("status").getAsString().equals("IN PROGRESS")));

        // The stored token is replaced with one the backend rejects, and the new screen is built
        // without extras.
        new ApiPersistenceManager().setAuthToken("revoked");
        MyTruckActivity again = Robolectric.buildActivity(MyTruckActivity.class).setup().get();
        TextView message = (TextView) again.findViewById(R.id.job_list_message);
        assertTrue(AppTest.waitUntil(() -> message.getText().toString().equals(again.getString(R.string.error_jobs_download_failed))));
    }
}
