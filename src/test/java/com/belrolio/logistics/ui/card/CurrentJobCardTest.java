/*
 * Tests the current-job card that MapActivity shows once a job is started. startJob1 prepares each
 * test: it puts the device on shift, runs JobFetchService and starts job 1, all before the map is
 * built. The first test walks the card: its fields, and the task list growing from one row to two
 * on a card click and back. It then checks that a task click expands the bottom sheet, that
 * directions lead to the task's site, that back collapses the sheet before it finishes the map,
 * and that the job details link opens JobDetailActivity. The second test clears the last known
 * locations, so directions show a snackbar instead of starting an activity.
 */
package com.belrolio.logistics.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.R;
import com.belrolio.logistics.background.JobFetchService;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.ui.activity.JobDetailActivity;
import com.belrolio.logistics.ui.activity.map.MapActivity;
import com.belrolio.logistics.operations.JobUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurrentJobCardTest {

    /** On shift, the truck's jobs arrive as the schedule's JobFetchService gets them; the driver starts job 1. */
    private static Job startJob1() {
        AppTest.onShift();
        // The service is started directly with an empty intent, doing the fetch the schedule would
        // do.
        Robolectric.buildService(JobFetchService.class, new Intent()).create().startCommand(0, 1);
        // Job 1 counts as fetched only when it has both of its job actions, so the card later
        // lists both tasks.
        AppTest.waitUntil(() -> JobDao.getInstance().getJobById(1) != null
                && JobDao.getInstance().getJobById(1).getJobActionList().size() == 2);
        Job job = JobDao.getInstance().getJobById(1);
        // The job is started before the map opens, so the map comes up with a current job.
        JobUtils.startJob(job);
        return job;
    }

    @Test
    public void cardShowsTheJobItsTasksDirectionsAndDetails() {
        Job job = startJob1();

        // Built without an intent; setup() takes the map through its lifecycle until it is
        // visible.
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        View card = map.findViewById(R.id.current_job_detail);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Dispatch #5001", text(map, R.id.dispatch_id));
        assertEquals(job.getScheduledEndTimeFormattedString(), text(map, R.id.job_end_time));
        assertEquals("Haul produced water to North SWD 2", text(map, R.id.job_description));

        ListView tasks = (ListView) map.findViewById(R.id.all_task_list_view);
        // Collapsed, the card lists one task; a click on the card shows both.
        assertEquals(1, tasks.getCount());
        card.performClick();
        assertEquals(2, tasks.getCount());
        // The second task unloads at site 2: directions lead there from the current location.
        shadowOf(tasks).performItemClick(1);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(map.findViewById(R.id.bottom_sheet));
        // A task click expands the bottom sheet.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        map.findViewById(R.id.direction_layout).performClick();
        Intent directions = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The view intent's link ends with the current fix as origin and site 2 as destination,
        // each as latitude then longitude.
        assertTrue(directions.getDataString().endsWith("origin=31.9686,-99.9018&destination=31.9776,-99.9018"));

        card.performClick();
        // A second card click collapses the list; 300 ms of looper time runs the work that the
        // click posts before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, tasks.getCount());

        shadowOf(tasks).performItemClick(0);
        // Back with an expanded sheet collapses it and leaves the map open.
        map.onBackPressed();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertFalse(map.isFinishing());

        ArrayList<View> details = new ArrayList<>();
        // The details link is found by its job_details text, and the first match is clicked.
        card.findViewsWithText(details, map.getString(R.string.job_details), View.FIND_VIEWS_WITH_TEXT);
        details.get(0).performClick();
        Intent next = shadowOf(map).getNextStartedActivity();
        // The intent that the card started is handed to a new JobDetailActivity, to check what
        // that activity shows.
        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class, next).setup().get();
        assertTrue(text(detail, R.id.job_detail_dispatch).startsWith("Dispatch #5001"));
        assertTrue(text(detail, R.id.job_detail_requester).contains("Caprock Dispatch"));
        // With the sheet collapsed, back now finishes the map.
        map.onBackPressed();
        assertTrue(map.isFinishing());
    }

    @Test
    public void directionsBeforeAnyFixAskForTheLocation() {
        startJob1();
        // The map opens again while the phone has no fix yet.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Clearing the GPS and passive last known locations leaves the map with no fix when it
        // opens.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(manager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        shadowOf((ListView) map.findViewById(R.id.all_task_list_view)).performItemClick(0);
        map.findViewById(R.id.direction_layout).performClick();
        AppTest.idle();
        // No activity was started; the snackbar shows prompt_no_location instead.
        assertNull(shadowOf(map).getNextStartedActivity());
        assertEquals(map.getString(R.string.prompt_no_location), text(map, R.id.snackbar_text));
    }

    /**
     * Reads the text of a TextView found by id in the given activity.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
