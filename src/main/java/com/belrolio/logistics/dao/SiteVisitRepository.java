/*
 * Maps the "site_visits" table to SiteVisit objects through ModelTable, with one eagerly created
 * instance reached by getInstance. Each row becomes a model in fromCursor through toSiteVisit.
 * download always throws UnsupportedOperationException, so the paged download path cannot be used
 * for this table.
 */
package com.belrolio.logistics.dao;

import android.database.Cursor;

import com.belrolio.logistics.model.Model;
import com.belrolio.logistics.model.SiteVisit;

import java.util.List;

public class SiteVisitRepository extends ModelTable<SiteVisit> {

    private static final SiteVisitRepository instance = new SiteVisitRepository();

    public static SiteVisitRepository getInstance() {
        return instance;
    }

    private SiteVisitRepository() {
        super("site_visits", DatabaseSchema.SiteVisits.CREATE_TABLE_SQL, DatabaseSchema.SiteVisits.SiteVisitColumns.ID.getColumnName(), DatabaseSchema.SiteVisits.SiteVisitColumns.getAllColumnNames());
    }
    @Override
    public SiteVisit fromCursor(Cursor c) {
        return toSiteVisit(c);
    }
    @Override
    public List<SiteVisit> download(int offset, long lastUpdated, int limit) {
        // Callers running the shared download loop over this table get this exception rather than
        // a list.
        throw new UnsupportedOperationException("Can't download a generated model, fool.");
    }

    public SiteVisit toSiteVisit(Cursor c) {
        return new SiteVisit(c);
    }
}
