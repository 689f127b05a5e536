package com.belrolio.logistics.ui.activity;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTruckActivityTest {

    @Test
    public void truckHistoryListsAndRefreshesTheShiftsJobs() {
        MapActivity map = AppTest.onShift();
        MenuItem history = ((Toolbar) map.findViewById(R.id.map_toolbar)).getMenu().findItem(R.id.action_truck_history);
        assertTrue(history.isVisible());
        history.getActionView().performClick();
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(MyTruckActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MyTruckActivity> controller = Robolectric.buildActivity(MyTruckActivity.class, next).setup();
        MyTruckActivity truck = controller.get();
        ListView list = (ListView) truck.findViewById(R.id.job_list);
        assertTrue(AppTest.waitUntil(() -> list.getAdapter().getCount() == 2));
        System.out.println("LIST " + list.getAdapter().getItem(0) + " / " + list.getAdapter().getItem(1));
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Dispatch #5001"));

        shadowOf(list).performItemClick(0);
        assertEquals(1L, JobDao.getInstance().getCurrentJob().getId());
        assertTrue(truck.isFinishing());
        BackendServer backend = AppTest.backend();
        assertTrue(AppTest.waitUntil(() -> backend.records("jobs").get(0).get("status").getAsString().equals("IN PROGRESS")));
        System.out.println("SERVER " + backend.records("jobs").get(0));

        new ApiPersistenceManager().setAuthToken("revoked");
        MyTruckActivity again = Robolectric.buildActivity(MyTruckActivity.class).setup().get();
        TextView message = (TextView) again.findViewById(R.id.job_list_message);
        assertTrue(AppTest.waitUntil(() -> message.getText().toString().equals(again.getString(R.string.error_jobs_download_failed))));
    }
}
