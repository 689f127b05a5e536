/*
 * Maps the "truck_types" table to TruckType objects through ModelTable, with one eagerly created
 * instance reached by getInstance. fromCursor turns each row into a model through toTruckType.
 * download always throws, so the shared paged download path cannot fill this table.
 */
package com.belrolio.logistics.dao;

import android.database.Cursor;

import com.belrolio.logistics.model.Model;
import com.belrolio.logistics.model.TruckType;

import java.util.List;

public class TruckTypeRepository extends ModelTable<TruckType> {

    private static final TruckTypeRepository instance = new TruckTypeRepository();

    public static TruckTypeRepository getInstance() {
        return instance;
    }

    private TruckTypeRepository() {
        super("truck_types", DatabaseSchema.TruckTypes.CREATE_TABLE_SQL, DatabaseSchema.TruckTypes.TruckTypeColumns.ID.getColumnName(), DatabaseSchema.TruckTypes.TruckTypeColumns.getAllColumnNames());
    }
    @Override
    public TruckType fromCursor(Cursor c) {
        return toTruckType(c);
    }
    @Override
    public List<TruckType> download(int offset, long lastUpdated, int limit) {
        // The message names ApiManager.downloadConstants as the source for truck types.
        throw new UnsupportedOperationException("Download this with ApiManager.downloadConstants()");
    }

    public TruckType toTruckType(Cursor c) {
        return new TruckType(c);
    }
}
