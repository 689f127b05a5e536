/*
 * Maps the "site_types" table to SiteType objects through ModelTable, with one eagerly created
 * instance reached by getInstance. fromCursor turns a row into a model through toSiteType.
 * download always throws, so the shared paged download path cannot fill this table.
 */
package com.belrolio.logistics.dao;

import android.database.Cursor;

import com.belrolio.logistics.model.Model;
import com.belrolio.logistics.model.SiteType;

import java.util.List;

public class SiteTypeRepository extends ModelTable<SiteType> {

    private static final SiteTypeRepository instance = new SiteTypeRepository();

    public static SiteTypeRepository getInstance() {
        return instance;
    }

    private SiteTypeRepository() {
        super("site_types", DatabaseSchema.SiteTypes.CREATE_TABLE_SQL, DatabaseSchema.SiteTypes.SiteTypeColumns.ID.getColumnName(), DatabaseSchema.SiteTypes.SiteTypeColumns.getAllColumnNames());
    }
    @Override
    public SiteType fromCursor(Cursor c) {
        return toSiteType(c);
    }
    @Override
    public List<SiteType> download(int offset, long lastUpdated, int limit) {
        // The message points to ApiManager.downloadConstants as the source for these rows.
        throw new UnsupportedOperationException("Download this with ApiManager.downloadConstants()");
    }

    public SiteType toSiteType(Cursor c) {
        return new SiteType(c);
    }
}
