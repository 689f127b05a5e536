/*
 * Single shared table access for shifts, created eagerly when the class loads and returned by
 * getInstance. Each row becomes a Shift through its Cursor constructor.
 */
package com.belrolio.logistics.dao;

import android.database.Cursor;

import com.belrolio.logistics.model.Model;
import com.belrolio.logistics.model.Shift;

import java.util.List;

public class ShiftDao extends ModelTable<Shift> {
    private static final ShiftDao instance = new ShiftDao();

    private ShiftDao() {
        super("shifts", DatabaseSchema.Shifts.CREATE_TABLE_SQL,
                DatabaseSchema.Shifts.ShiftColumns.ID.getColumnName(),
                DatabaseSchema.Shifts.ShiftColumns.getAllColumnNames());
    }

    @Override
    public Shift fromCursor(Cursor cursor) {
        return shiftFromCursor(cursor);
    }

    public Shift shiftFromCursor(Cursor cursor) {
        return new Shift(cursor);
    }

    @Override
    public List<Shift> download(int offset, long lastUpdated, int limit) {
        // Download is not supported, so any caller that downloads through this table gets
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Can't download a generated model, fool.");
    }

    public static ShiftDao getInstance() {
        return instance;
    }
}
