/*
 * Checks the SQLite schema in two ways. First, createTables on an in-memory database must produce
 * exactly sixteen named tables. Second, a database file left at version 8 must be upgraded to
 * version 14 when ShaleApplication opens it, with the jobs columns matching the current column
 * list and old waypoint rows kept. The first test runs under a plain android.app.Application; the
 * second overrides that with ShaleApplication and writes the old-format file before the app opens
 * it.
 */
package com.belrolio.logistics.dao;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.ShaleApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.ArrayList;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseSchemaTest {

    @Test
    public void createTablesCreatesAllSixteenTables() {
        // SQLiteDatabase.create(null) gives an in-memory database with no file behind it.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        DatabaseSchema.createTables(db);
        List<String> names = new ArrayList<>();
        // android_metadata (from Android) and sqlite_sequence (from SQLite's AUTOINCREMENT) are
        // internal, so they are excluded, and ORDER BY name lines the result up with the
        // alphabetic expected list.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        assertEquals(Arrays.asList("accounts", "fluid_types", "job_action", "jobs", "logs", "messages",
                "routes", "shifts", "site_actions", "site_types", "site_visits", "sites",
                "truck_compartments", "truck_types", "trucks", "waypoints"), names);
    }

    @Test
    @Config(application = ShaleApplication.class)
    public void aVersion8InstallUpgradesToTheCurrentTablesAndKeepsItsWaypoints() {
        AppTest.backend();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("belrolio.db"), null);
        // The old layout is the current one minus some columns: sites without restricted, and
        // waypoints without the job, carrier and signal columns. DROP COLUMN needs SQLite 3.35 or
        // later.
        old.execSQL(DatabaseSchema.Sites.CREATE_TABLE_SQL);
        old.execSQL("alter table sites drop column restricted");
        old.execSQL(DatabaseSchema.Waypoints.CREATE_TABLE_SQL);
        for (String column : new String[] {"jobId", "jobStartTimeStamp", "carrierName", "signalStrength"}) {
            old.execSQL("alter table waypoints drop column " + column);
        }
        old.execSQL("insert into waypoints (latitude, longitude, timestamp) values (31.9686, -99.9018, 1000)");
        // No jobs table exists at version 8, so its columns can only come from the upgrade.
        old.setVersion(8);
        old.close();

        SQLiteDatabase db = ShaleApplication.getInstance().getDatabase();
        assertEquals(14, db.getVersion());
        // The columns are compared as sets, so their order does not matter.
        try (Cursor c = db.rawQuery("SELECT * FROM jobs", null)) {
            assertEquals(new HashSet<>(Arrays.asList(DatabaseSchema.Jobs.JobColumns.getAllColumnNames())),
                    new HashSet<>(Arrays.asList(c.getColumnNames())));
        }
        // The one waypoint row written in the version-8 layout must survive the upgrade.
        assertEquals(1, WaypointDao.getInstance().getAll(null).size());
    }
}
