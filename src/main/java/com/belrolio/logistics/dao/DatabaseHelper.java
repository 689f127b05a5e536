/*
 * Opens the local SQLite database at version 14 and brings older copies up to date. onCreate
 * builds every table from the schema. onUpgrade only picks the first step for the stored version;
 * each step then calls the next, so one call runs the whole chain up to v14. The v9 step builds
 * the tables itself and sets jobsTableCurrent, which the v12 and v13 steps read to decide whether
 * to add jobs columns. That flag lives on this helper instance, so it only holds within the chain
 * that set it.
 */
package com.belrolio.logistics.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belrolio.logistics.dao.DatabaseSchema.Jobs;
import com.belrolio.logistics.dao.DatabaseSchema.Sites;
import com.belrolio.logistics.dao.DatabaseSchema.Waypoints;
import com.belrolio.logistics.storage.JsonListStore;
import com.belrolio.logistics.model.Waypoint;

import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs. A new version needs
     * its own step at the end of the chain, reached both from upgradeToV14 and from a new branch
     * in onUpgrade.
     */
    private static final int DATABASE_VERSION = 14;
    private static final String DATABASE_NAME = "belrolio.db";

    /**
     * Set by the v9 upgrade, whose createTables makes the jobs table with all of today's columns,
     * so the later steps leave the jobs columns alone.
     */
    private boolean jobsTableCurrent;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseSchema.createTables(db);
    }

    /**
     * Only upgradeToV9 calls this; onCreate goes to DatabaseSchema.createTables instead.
     */
    private void createTables(SQLiteDatabase db) {
       db.execSQL(DatabaseSchema.Jobs.CREATE_TABLE_SQL);
       db.execSQL(DatabaseSchema.Accounts.CREATE_TABLE_SQL);
       db.execSQL(DatabaseSchema.Logs.CREATE_TABLE_SQL);
       db.execSQL(DatabaseSchema.FluidTypes.CREATE_TABLE_SQL);
       db.execSQL(DatabaseSchema.Messages.CREATE_TABLE_SQL);
       db.execSQL(DatabaseSchema.Routes.CREATE_TABLE_SQL);
       db.execSQL(DatabaseSchema.Shifts.CREATE_TABLE_SQL);
       db.execSQL(DatabaseSchema.SiteActions.CREATE_TABLE_SQL);
       db.execSQL(DatabaseSchema.SiteTypes.CREATE_TABLE_SQL);
       db.execSQL(DatabaseSchema.SiteVisits.CREATE_TABLE_SQL);
       db.execSQL(DatabaseSchema.TruckTypes.CREATE_TABLE_SQL);
       db.execSQL(DatabaseSchema.Trucks.CREATE_TABLE_SQL);
       db.execSQL(DatabaseSchema.TruckCompartments.CREATE_TABLE_SQL);
       db.execSQL(DatabaseSchema.JobActions.CREATE_TABLE_SQL);
     }

     @Override
     public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         // The else-if chain picks only the entry point, and the steps chain themselves. For
         // example, oldVersion 10 runs upgradeToV11, then 12, 13 and 14. oldVersion 7 runs 8, 9,
         // 11, 12, 13 and 14, never 10.
         if (oldVersion < 8) {
             upgradeToV8(db);
         } else if (oldVersion < 9) {
             upgradeToV9(db);
         } else if (oldVersion < 10) {
             upgradeToV10(db);
         } else if (oldVersion < 11) {
             upgradeToV11(db);
         }  else if (oldVersion < 12) {
             upgradeToV12(db);
         }  else if (oldVersion < 13) {
            upgradeToV13(db);
         }  else if (oldVersion < 14) {
            upgradeToV14(db);
         }
     }

    private void upgradeToV10(SQLiteDatabase db) {
        // Added requester details to jobs table
        db.execSQL("alter table jobs add column " +
                Jobs.JobColumns.REQUESTER_EMAIL.getColumnName() + " text ");
        db.execSQL("alter table jobs add column " +
                Jobs.JobColumns.REQUESTER_NAME.getColumnName() + " text ");
        db.execSQL("alter table jobs add column " +
                Jobs.JobColumns.REQUESTER_MOBILE.getColumnName() + " text ");
        db.execSQL("alter table jobs add column " +
                Jobs.JobColumns.DESCRIPTION.getColumnName() + " text ");

        Log.d("database", "upgrading to version 10");
        // Continues the chain; the v10 step itself is only entered from onUpgrade with oldVersion
        // 9.
        upgradeToV11(db);
    }

    private void upgradeToV11(SQLiteDatabase db) {
        // Carrier Name and Signal Strength to waypoints
        db.execSQL("alter table waypoints add column " +
                Waypoints.WaypointColumns.CARRIER_NAME.getColumnName() + " text ");
        db.execSQL("alter table waypoints add column " +
                Waypoints.WaypointColumns.SIGNAL_STRENGTH.getColumnName() + " integer default 0");

        Log.d("database", "upgrading to version 11");
        upgradeToV12(db);
    }

    private void upgradeToV12(SQLiteDatabase db) {
        // Dispatch description to jobs, dispatch table dropped
        if (!jobsTableCurrent) {
            db.execSQL("alter table jobs add column " +
                    Jobs.JobColumns.DISPATCH_DESCRIPTION.getColumnName() + " text ");
        }


        // Runs on every path through v12; "if exists" keeps it from failing when the table is
        // already gone.
        db.execSQL("drop table if exists "+"dispatch");
        Log.d("database", "upgrading to version 12");
        upgradeToV13(db);
    }

    private void upgradeToV13(SQLiteDatabase db) {
        if (!jobsTableCurrent) {
            db.execSQL("alter table jobs add column " +
                    Jobs.JobColumns.READ_TIMESTAMP.getColumnName() + " integer default 0 ");
            db.execSQL("alter table jobs add column " +
                    Jobs.JobColumns.RECEIVE_TIMESTAMP.getColumnName() + " integer default 0");
        }
        Log.d("database", "upgrading to version 13");
        upgradeToV14(db);
    }

    private void upgradeToV14(SQLiteDatabase db) {

        // The rows are read before the drop. Swapping these lines would lose every stored
        // waypoint.
        List<Waypoint> waypoints = WaypointDao.getInstance().getAll(db);
        db.execSQL("drop table if exists "+"waypoints");
        db.execSQL(Waypoints.CREATE_TABLE_SQL);
        // Passing db makes saveAll insert without opening its own transaction, so the inserts
        // share the transaction SQLiteOpenHelper holds around onUpgrade.
        if(waypoints != null && waypoints.size() > 0){
            WaypointDao.getInstance().saveAll(waypoints, db);
        }
        Log.d("database", "upgrading to version 14");
    }

    private void upgradeToV8(SQLiteDatabase db) {
        // Resets the waypoint and site tables before the v9 step adds columns to them.
        WaypointDao.getInstance().recreateTable();
        SiteRepository.getInstance().recreateTable();

        Log.d("database", "upgrading to version 8");
        upgradeToV9(db);
    }

    private void upgradeToV9(SQLiteDatabase db) {
        // createTables makes jobs with the columns of v10, v12 and v13 already, so v9 jumps
        // straight to v11 and skips upgradeToV10, and v12 and v13 skip their jobs columns.
        createTables(db);
        // Must be set before upgradeToV11 is called below, because v12 and v13 read it further
        // down this same chain.
        jobsTableCurrent = true;
        db.execSQL("alter table sites add column " +
                Sites.SiteColumns.Restricted.getColumnName() + " integer default 0");
        db.execSQL("alter table waypoints add column " +
                Waypoints.WaypointColumns.JOB_ID.getColumnName() + " integer default 0");
        db.execSQL("alter table waypoints add column " +
                Waypoints.WaypointColumns.JOB_START_TIMESTAMP.getColumnName() + " integer default 0");
        // Called with the upgrading db only after the tables and the new columns above are in
        // place.
        JsonListStore.restoreAll(db);

        Log.d("database", "upgrading to version 9");
        upgradeToV11(db);
    }

}
