package com.belrolio.logistics.dao;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseSchemaTest {

    @Test
    public void createTablesCreatesAllSixteenTables() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        DatabaseSchema.createTables(db);
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        assertEquals(Arrays.asList("accounts", "fluid_types", "job_action", "jobs", "logs", "messages",
                "routes", "shifts", "site_actions", "site_types", "site_visits", "sites",
                "truck_compartments", "truck_types", "trucks", "waypoints"), names);
    }
}
