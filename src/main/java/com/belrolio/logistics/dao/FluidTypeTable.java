/*
 * Keeps fluid types in the local fluid_types table through one shared ModelTable instance and
 * turns each cursor row into a FluidType. The rows arrive by another route, so the generic
 * download entry point refuses to run.
 */
package com.belrolio.logistics.dao;

import android.database.Cursor;

import com.belrolio.logistics.model.FluidType;
import com.belrolio.logistics.model.Model;

import java.util.List;

/**
 * Fluid types are stored locally and loaded with the constants download.
 */
public class FluidTypeTable extends ModelTable<FluidType> {

    private static final FluidTypeTable INSTANCE = new FluidTypeTable();

    private FluidTypeTable() {
        super(  "fluid_types", DatabaseSchema.FluidTypes.CREATE_TABLE_SQL,
                DatabaseSchema.FluidTypes.FluidTypeColumns.ID.getColumnName(),
                DatabaseSchema.FluidTypes.FluidTypeColumns.getAllColumnNames());
    }

    public static FluidTypeTable getInstance() {
        return INSTANCE;
    }

    @Override
    public FluidType fromCursor(Cursor c) {
        return toFluidType(c);
    }

    public FluidType toFluidType(Cursor cursor) {
        return new FluidType(cursor);
    }


    @Override
    public List<FluidType> download(int offset, long lastUpdated, int limit) {
        // Any caller that drives this table through ModelDownloader gets this exception instead of
        // data.
        throw new UnsupportedOperationException("Download this with ApiManager.downloadConstants()");
    }
}
