/*
 * Holds a single named site type record with the usual id, created, updated and account id fields.
 * It is read from a cursor row and written back as ContentValues using the same columns. NONE is
 * the fallback that Site.getSiteType returns when a type id has no entry in the repository.
 */
package com.belrolio.logistics.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.belrolio.logistics.dao.DatabaseSchema;

/**
 * A type of site, owned by an account and stored in the database.
 */
public final class SiteType extends OwnedModel {

    /**
     * Built through the private constructor with id 0. Outside this class, the only way to create
     * an instance is from a cursor.
     */
    public static final SiteType NONE = new SiteType(0, 0, 0, 0, "No Site Type");

    private final String name;

    private SiteType(long id, long created, long updated, long accountId, String name) {
        super(id, created, updated, accountId);
        this.name = name;
    }

    /**
     * Reads the cursor's current row. The name column is found with getColumnIndexOrThrow, which
     * throws IllegalArgumentException if the column is absent.
     */
    public SiteType(Cursor cursor) {
        super(cursor.getLong(cursor.getColumnIndex(DatabaseSchema.SiteTypes.SiteTypeColumns.ID.getColumnName())),
                cursor.getLong(cursor.getColumnIndex(DatabaseSchema.SiteTypes.SiteTypeColumns.CREATED.getColumnName())),
                cursor.getLong(cursor.getColumnIndex(DatabaseSchema.SiteTypes.SiteTypeColumns.UPDATED.getColumnName())),
                cursor.getLong(cursor.getColumnIndex(DatabaseSchema.SiteTypes.SiteTypeColumns.ACCOUNT_ID.getColumnName())));
        name = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseSchema.SiteTypes.SiteTypeColumns.NAME.getColumnName()));
    }

    public String getName() {
        return name;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseSchema.SiteTypes.SiteTypeColumns.ID.getColumnName(), getId());
        contentValues.put(DatabaseSchema.SiteTypes.SiteTypeColumns.CREATED.getColumnName(), getCreated());
        contentValues.put(DatabaseSchema.SiteTypes.SiteTypeColumns.UPDATED.getColumnName(),
                getUpdated());
        contentValues.put(DatabaseSchema.SiteTypes.SiteTypeColumns.ACCOUNT_ID.getColumnName(),
                getAccountId());
        // Uses the same column names as the cursor constructor, so the written row can be read
        // back as an equal type.
        contentValues.put(DatabaseSchema.SiteTypes.SiteTypeColumns.NAME.getColumnName(), getName());
        return contentValues;
    }

    @Override
    public String toString() {
        // Returns the name field, the same value as getName.
        return name;
    }
}
