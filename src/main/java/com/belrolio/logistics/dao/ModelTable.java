package com.belrolio.logistics.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.common.base.Preconditions;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.model.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base for one SQLite table per model type. Every DB method is synchronized on the table instance,
 * so calls to one table never interleave, but two different tables can run at once on the shared
 * database.
 */
public abstract  class ModelTable <E extends Model> implements ModelDownloader<E> {

    private static final String TAG = ModelTable.class.getSimpleName();
    protected final String[] columns;
    protected final String tableName;
    protected final String createSql;
    protected final String prefsName;
    protected final String idColumn;

    ModelTable(String tableName, String createSql, String idColumn, String[] columns) {
        this.tableName = tableName;
        this.idColumn = idColumn;
        // Each table keeps its metadata in its own preferences file, for example
        // "meta_fluid_types" for the table "fluid_types".
        this.prefsName = "meta_" + tableName;
        this.columns = columns;
        this.createSql = createSql;
    }

    /**
     * Builds a model from the current row of the cursor.
     */
    public abstract E fromCursor(Cursor c);

    /**
     * Drops the tables, recreates them from scratch and clears their metadata.
     */
    public static void resetAllTables() {
        // Each reset drops and recreates one table and clears its preferences. A failure is caught
        // inside resetTable, so the tables after it are still reset.
        AccountDao.getInstance().resetTable();
        FluidTypeTable.getInstance().resetTable();
        JobDao.getInstance().resetTable();
        LogRepository.getInstance().resetTable();
        MessageDao.getInstance().resetTable();
        RouteDao.getInstance().resetTable();
        ShiftDao.getInstance().resetTable();
        SiteActionDao.getInstance().resetTable();
        SiteRepository.getInstance().resetTable();
        SiteTypeRepository.getInstance().resetTable();
        TruckRepository.getInstance().resetTable();
        TruckTypeRepository.getInstance().resetTable();
        WaypointDao.getInstance().resetTable();
        JobActionTable.getInstance().resetTable();
        TruckCompartmentRepository.getInstance().resetTable();
    }


    /**
     * Inserts the models that are not marked deleted, in a transaction on the given database.
     * @param models    models to insert into the database.
     * @return  true if the write was successful.
     */
    public synchronized boolean insertAll(SQLiteDatabase db, List<E> models) {
        // Null checks on the arguments. They run before the transaction starts, so nothing is
        // opened when they fail.
        Preconditions.checkNotNull(models);
        Preconditions.checkNotNull(db);

        db.beginTransaction();
        try {
            for (E model : models) {
                // Models marked deleted are skipped. insert() returns -1 on a constraint error
                // instead of throwing, so such rows are dropped silently and the method still
                // returns true.
                if (! model.isDeleted()) {
                    db.insert(tableName, null, model.getContentValues());
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
            Crashlytics.logException(e);
            return false;
        } finally {
            // Without setTransactionSuccessful, ending the transaction rolls back every insert
            // from this call.
            db.endTransaction();
        }
        return true;
    }

    public synchronized boolean resetTable() {
        try {
            // Preferences are cleared only after the table is recreated. recreateTable catches its
            // own errors, though, so the preferences are cleared even when the drop or create
            // fails.
            recreateTable();
            clearPrefs();
        } catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
            Crashlytics.logException(e);
            return false;
        }
        return true;
    }

    public String getTableName() {
        return this.tableName;
    }

    public synchronized void recreateTable() {
        try {
            // Drop and create are two separate statements, not one transaction. If create fails,
            // the table stays missing; the error is reported and not rethrown.
            ShaleApplication.getInstance().getDatabase().execSQL("drop table if exists " + this.tableName);
            ShaleApplication.getInstance().getDatabase().execSQL(createSql);
        } catch (Exception e){
            Crashlytics.log("Table Name:" + this.tableName);
            Crashlytics.logException(e);
        }
    }

    /**
     * Inserts a single model if it is not marked deleted.
     * @param model a single model to save to the database
     */
    public synchronized void save(E model) {
        // With a null database, saveAll runs in its own transaction and uses insertOrThrow. The
        // boolean result is discarded here.
        saveAll(Arrays.asList(model), null);
    }

    /**
     * @return  all data in the database as a list of models that can be updated.
     * if db is null, an instance of the database is obtained
     */
    public synchronized List<E> getAll(SQLiteDatabase db) {
        List<E> modelList = new ArrayList<>();

        // A passed-in database lets this run inside onUpgrade, before the helper's own database is
        // available.
        if(db == null) {
            db = ShaleApplication.getInstance().getDatabase();
        }

        Cursor cursor = null;
        try {
            cursor = db.query(tableName, columns, null, null, null, null, null);
            // On an empty result, moveToFirst leaves the cursor after last, so the loop does not
            // run and an empty list is returned. Any error also yields the rows read so far.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                modelList.add(fromCursor(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return modelList;
    }



    /**
     * @return  a limited number of data in the database as a list of models that can be updated.
     */
    public synchronized List<E> getLimited(int limit) {
        List<E> modelList = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = ShaleApplication.getInstance().getDatabase().query(
                    tableName, columns, null, null, null, null, null);
            cursor.moveToFirst();
            int i = 0;
            // Reads the whole table without an SQL LIMIT and stops after limit rows. The row order
            // is whatever SQLite returns. A limit of 0 or less returns an empty list.
            while (!cursor.isAfterLast() && i< limit) {
                modelList.add(fromCursor(cursor));
                cursor.moveToNext();
                i++;
            }
        } catch (Exception e){
            Crashlytics.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return modelList;
    }

    /**
     * Inserts the models that are not marked deleted, failing on any insert error.
     * A transaction is only used when no database is given.
     * @param models    models to insert into the database.
     * @return  true if the write was successful.
     */
    public synchronized boolean saveAll(List<E> models, SQLiteDatabase db) {
        Preconditions.checkNotNull(models);
        boolean transactionStarted = false;
        // Only a database obtained here gets a transaction. A caller that passes db owns the
        // transaction, and a failure here does not undo that caller's earlier inserts.
        if (db == null) {
            db = ShaleApplication.getInstance().getDatabase();
            transactionStarted = true;
        }

        if (transactionStarted) {
            db.beginTransaction();
        }
        try {
            for (E model : models) {
                if (! model.isDeleted()) {
                    // insertOrThrow turns a constraint error into an exception. Any failure aborts
                    // the loop and, in the self-managed case, rolls back the whole batch.
                    db.insertOrThrow(tableName, null, model.getContentValues());
                }
            }
            if (transactionStarted) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
            Crashlytics.log("Table Name: " + tableName);
            Crashlytics.logException(e);
            return false;
        } finally {
            if (transactionStarted) {
                db.endTransaction();
            }
        }
        return true;
    }

    /**
     * Replaces table records if the id is already found, else inserts
     * @param models    models to replace in the database.
     * @return  true if the write was successful.
     */
    public synchronized boolean replaceAll(List<E> models) {
        Preconditions.checkNotNull(models);

        SQLiteDatabase db = ShaleApplication.getInstance().getDatabase();
        db.beginTransaction();
        try {
            // Ids include models marked deleted, so their old rows are removed but not
            // re-inserted. This is how delete() works. Duplicate ids collapse into one entry.
            Set<Long> ids = new HashSet<>();

            for (E model : models) {
                ids.add( model.getId());
            }

            String joinedIds = TextUtils.join(", ", ids);
            // The ids are joined straight into the SQL text. They are numbers, so no quoting is
            // needed.
            db.execSQL(String.format("DELETE FROM " + tableName + " WHERE " + idColumn + " IN (%s);", joinedIds));

            for (E model : models) {
                if (!model.isDeleted()) {
                    db.insert(tableName, null, model.getContentValues());
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
            Crashlytics.logException(e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Replaces the record of the given model; a model marked deleted is only removed.
     * @param model    model to replace in the database.
     * @return  true if the write was successful.
     */
    public boolean delete(E model) {
        Preconditions.checkNotNull(model);

        return replaceAll(Arrays.asList(model));
    }

    /**
     * Finds a list of models given ids.
     * @param ids   a list of ids for the corresponding models being sought.
     * @return  a list of models whose ids match those in the given parameter.
     */
    public synchronized List<E> getByIds(List<Long> ids) {
        Preconditions.checkNotNull(ids);

        SQLiteDatabase db = ShaleApplication.getInstance().getDatabase();
        // The transaction wraps only a read. It is always marked successful, even when the query
        // throws.
        db.beginTransaction();
        List<E> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Skipping the query for an empty list avoids "IN ()", which SQLite rejects.
            if (ids.size() > 0) {
                String joinedIds = TextUtils.join(", ", ids);
                cursor = db.rawQuery(
                        String.format("SELECT * FROM " + tableName + " WHERE " + idColumn +
                                " IN (%s);", joinedIds), null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    list.add(fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
            Crashlytics.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
        return list;
    }

    /**
     * Returns a model by ID if it exists in the database, else returns the default model.
     * @param id    the id for the model in question.
     * @param defaultModel   the default model to return if none is found.
     * @return  the model corresponding to the id given, or the default model.
     */
    public synchronized E getOrDefault(long id, E defaultModel) {
        // Errors are swallowed by getByIds, so a failed read gives the same result as a missing
        // id.
        List<E> list = getByIds(Arrays.asList(id));
        return list.size() != 0 ? list.get(0) : defaultModel;
    }

    /**
     * Returns a model by ID if it exists in the database.
     * @param id    the id for the model in question.
     * @return  the model corresponding to the id, or null if not found.
     */
    public synchronized E getById(long id) {
        List<E> list = getByIds(Arrays.asList(id));
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * Removes the specified models from the database.
     * @param models    list of models to remove from the database
     */
    public synchronized void removeAll(List<E> models) {
        Preconditions.checkNotNull(models);

        if (models.isEmpty()) {
            return;
        }

        try {
            // Deletes in batches of 100 ids, which keeps each IN list short. The batches are not
            // in one transaction, so a failure leaves the earlier batches deleted.
            List<List<E>> lists = partition(models, 100);
            for (List<E> list : lists) {
                String joinedIds = IdListUtil.joinIds(list);
                String queryString = String.format(
                        "DELETE FROM " + tableName + " WHERE " + idColumn + " IN (%s);",
                        joinedIds);
                ShaleApplication.getInstance().getDatabase().execSQL(queryString);
            }
        } catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Removes the specified model from the database.
     * @param model    model to remove from the database
     */
    public synchronized void remove(E model) {
        removeAll(Arrays.asList(model));
    }

    /**
     * Takes a list and splits it into sublists, returned as list of lists.
     * @param list  the list that must broken up.
     * @param partitionSize   the max partition size of the sublists.
     * @return  a list of lists, each of which has at most partitionSize elements.
     */
    private synchronized List<List<E>> partition(List<E> list, int partitionSize){
        List<List<E>> partitions = new ArrayList<>();

        for (int i=0; i<list.size(); i+=partitionSize) {
            // The sublists are views of the input list, so the list must not change while they are
            // used. For example, 250 items split into 100, 100 and 50.
            partitions.add(list.subList(i, Math.min(list.size(), i+partitionSize)));
        }
        return partitions;
    }


    /**
     * Returns the time at which the last updated or inserted record was changed.
     * @return time in ms since epoch.
     */
    public synchronized long getLastUpdated() {
        // Expects an "updated" column in every table. On an empty table MAX returns NULL, which
        // simpleQueryForLong reads as 0. Errors other than SQLiteDoneException propagate to the
        // caller.
        String sql = "SELECT MAX(updated) FROM " + tableName;
        long lastUpdated = 0L;
        try {
            SQLiteStatement statement = ShaleApplication.getInstance()
                    .getDatabase()
                    .compileStatement(sql);
            lastUpdated = statement.simpleQueryForLong();
            statement.close();
        } catch (SQLiteDoneException e) {
            // no rows returned
        }
        return lastUpdated;
    }

    protected long getLongPref(String key) {
        SharedPreferences metadata = ShaleApplication.getInstance()
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A key that was never set, or was cleared by resetTable, reads as 0.
        return metadata.getLong(key, 0L);
    }

    protected synchronized void setLongPref(String key, long newValue) {
        SharedPreferences metadata = ShaleApplication.getInstance()
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = metadata.edit();
        editor.putLong(key, newValue);
        // apply() writes asynchronously, so a read right after this call within the process still
        // sees the new value.
        editor.apply();
    }

    protected  String getStringPref(String key) {
        SharedPreferences metadata = ShaleApplication.getInstance()
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing key reads as the empty string, not null.
        return  metadata.getString(key, "");
    }

    protected synchronized void setStringPref(String key, String newValue) {
        SharedPreferences metadata =  ShaleApplication.getInstance()
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = metadata.edit();
        editor.putString(key, newValue);
        editor.apply();
    }

    /**
     * Removes all metadata from preferences.
     */
    private synchronized void clearPrefs() {
        SharedPreferences metadata =  ShaleApplication.getInstance()
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = metadata.edit();
        editor.clear();
        editor.apply();
    }
}
