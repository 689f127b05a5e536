/*
 * Single shared table access for site actions, created eagerly when the class loads and returned
 * by getInstance. Each row becomes a SiteAction through its Cursor constructor.
 */
package com.belrolio.logistics.dao;

import android.database.Cursor;

import com.belrolio.logistics.model.Model;
import com.belrolio.logistics.model.SiteAction;

import java.util.List;

public class SiteActionDao extends ModelTable<SiteAction> {
    private static final SiteActionDao instance = new SiteActionDao();

    private SiteActionDao() {
        super("site_actions", DatabaseSchema.SiteActions.CREATE_TABLE_SQL,
                DatabaseSchema.SiteActions.SiteActionColumns.ID.getColumnName(),
                DatabaseSchema.SiteActions.SiteActionColumns.getAllColumnNames());
    }

    public static SiteActionDao getInstance(){
        return instance;
    }

    @Override
    public SiteAction fromCursor(Cursor cursor) {
        return siteActionFromCursor(cursor);
    }

    @Override
    public List<SiteAction> download(int offset, long lastUpdated, int limit) {
        // Download is not supported here: any caller gets UnsupportedOperationException, whose
        // message points to ApiManager.downloadConstants() as the way to load these rows.
        throw new UnsupportedOperationException("Download this with ApiManager.downloadConstants()");
    }

    public SiteAction siteActionFromCursor(Cursor cursor){
        return new SiteAction(cursor);
    }
}
