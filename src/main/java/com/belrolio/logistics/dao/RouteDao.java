/*
 * Single shared table access for routes, created eagerly when the class loads and returned by
 * getInstance. Each row becomes a Route through its Cursor constructor.
 */
package com.belrolio.logistics.dao;

import android.database.Cursor;

import com.belrolio.logistics.model.Model;
import com.belrolio.logistics.model.Route;

import java.util.List;

public class RouteDao extends ModelTable<Route> {
    private static final RouteDao instance = new RouteDao();

    private RouteDao() {
        super("routes", DatabaseSchema.Routes.CREATE_TABLE_SQL,
                DatabaseSchema.Routes.RouteColumns.ID.getColumnName(),
                DatabaseSchema.Routes.RouteColumns.getAllColumnNames());
    }

    public static RouteDao getInstance() {
        return instance;
    }

    @Override
    public Route fromCursor(Cursor cursor) {
        return routeFromCursor(cursor);
    }

    @Override
    public List<Route> download(int offset, long lastUpdated, int limit) {
        // Download is not supported, so any caller that downloads through this table gets
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Can't download a generated model, fool.");
    }

    public Route routeFromCursor(Cursor cursor) {
        return new Route(cursor);
    }
}
