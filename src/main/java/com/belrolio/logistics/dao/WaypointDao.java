/*
 * Gives access to the waypoints table. It reads rows that belong to a job, up to a cap, and moves
 * rows from one job ID to another. It is a lazily created singleton, and download always throws,
 * so waypoints are never pulled through ModelTable's download path.
 */
package com.belrolio.logistics.dao;

import android.database.Cursor;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.model.Waypoint;

import java.util.ArrayList;
import java.util.List;

public class WaypointDao extends ModelTable<Waypoint> {

    private static WaypointDao instance;
    private WaypointDao() {
        super(
                "waypoints",
                DatabaseSchema.Waypoints.CREATE_TABLE_SQL,
                DatabaseSchema.Waypoints.WaypointColumns.ID.getColumnName(),
                DatabaseSchema.Waypoints.WaypointColumns.getAllColumnNames());
    }

    public Waypoint fromCursor(Cursor cursor) {
        return new Waypoint(cursor);
    }

    @Override
    public List<Waypoint> download(int offset, long lastUpdated, int limit) {
        throw new UnsupportedOperationException("Can't download a generated model, fool.");
    }

    public static synchronized WaypointDao getInstance() {
        if (instance == null) {
            instance = new WaypointDao();
        }

        return instance;
    }

    public synchronized List<Waypoint> getWaypoints(int maxLimit) {
        List<Waypoint> waypoints = new ArrayList<>();
        // Rows with jobId -1 or lower are skipped until updateJobId moves them into range. For
        // example, updateJobId(-5, 42) makes rows with jobId -5 readable here.
        String where = "jobId > -1";

        Cursor cursor = null;
        try {
            cursor = ShaleApplication.getInstance().getDatabase()
                  .query(tableName, columns, where, null, null, null, null);

              cursor.moveToFirst();

              int i = 0;
              // Stops after maxLimit rows, so zero or a negative maxLimit gives an empty list. No
              // ordering is requested, so SQLite decides which rows fill the cap.
              while (!cursor.isAfterLast() && i < maxLimit) {
                  waypoints.add(fromCursor(cursor));
                  cursor.moveToNext();
                  i++;
              }

        } catch (Exception e) {
            // Errors are only reported, so callers get the rows read so far.
            Crashlytics.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return waypoints;
    }

    public void updateJobId(long tempJobId, long jobId) {
        try {
            // Both IDs are numeric and are written straight into the statement. Every row whose
            // jobId equals tempJobId is changed.
            String sql = "update waypoints set jobId = "+jobId+" where jobId = "+tempJobId+";";
            ShaleApplication.getInstance().getDatabase().execSQL(sql);
            Log.e("JobId updation", "successfully");
        } catch (Exception e) {
            Log.e("JobId updation fail", e.getMessage(),e);
            Crashlytics.logException(e);
        }
    }

}
