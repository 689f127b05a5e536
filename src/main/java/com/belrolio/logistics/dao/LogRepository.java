/*
 * Maps the "logs" table to TruckLog objects through the shared ModelTable base, which gets the
 * table name, creation SQL, id column and column list from the private constructor. The one
 * eagerly built instance is reached through getInstance. Rows become models through fromCursor,
 * and download always throws, so these rows are not filled from the paged download path.
 */
package com.belrolio.logistics.dao;

import android.database.Cursor;

import com.belrolio.logistics.log.TruckLog;
import com.belrolio.logistics.model.Model;

import java.util.List;

public class LogRepository extends ModelTable<TruckLog> {


    private static final LogRepository instance = new LogRepository();

    public static LogRepository getInstance() {
        return instance;
    }

    private LogRepository() {
        super("logs", DatabaseSchema.Logs.CREATE_TABLE_SQL, DatabaseSchema.Logs.LogColumns.ID.getColumnName(), DatabaseSchema.Logs.LogColumns.getAllColumnNames());
    }
    @Override
    public TruckLog fromCursor(Cursor c) {
        return toTruckLog(c);
    }
    @Override
    public List<TruckLog> download(int offset, long lastUpdated, int limit) {
        // Any caller that runs the shared download path over this table gets
        // UnsupportedOperationException instead of a list.
        throw new UnsupportedOperationException("Can't download a generated model, fool.");
    }

    public TruckLog toTruckLog(Cursor c) {
        return new TruckLog(c);
    }
}
